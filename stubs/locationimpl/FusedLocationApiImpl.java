// Stand-in for the Play services fused-location implementation behind LocationApis.fusedLocationApi.
package locationimpl;

import location.FusedLocationApi;

public final class FusedLocationApiImpl implements FusedLocationApi {
}
