// Stand-in for the Play services FusedLocationProviderApi: type of LocationApis.fusedLocationApi,
// which nothing calls.
package location;

public interface FusedLocationApi {
}
