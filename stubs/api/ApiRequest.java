// Stand-in for a Play services API request TaggedHandler kind 13 carries.
package api;

public interface ApiRequest {
}
