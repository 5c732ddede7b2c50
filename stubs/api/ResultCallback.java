// Stand-in for the Play services ResultCallback (obfuscated w0.i_2): receives a PendingResult's result.
package api;

public interface ResultCallback {
    void onResult(Result result);
}
