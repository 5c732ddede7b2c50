// Stand-in for the Play services PendingResult: a result delivered later to a callback.
package api;

public interface PendingResult {
    void setResultCallback(ResultCallback callback);
}
