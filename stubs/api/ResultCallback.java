// Stand-in for the Play services ResultCallback: receives a PendingResult's result.
package api;

public interface ResultCallback {
    void onResult(Result result);
}
