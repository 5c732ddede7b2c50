// Stand-in for the Play services Result: anything that carries a Status.
package api;

import com.google.android.gms.common.api.Status;

public interface Result {
    Status getStatus();
}
