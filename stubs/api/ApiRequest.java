// Stand-in for a Play services API request TaggedHandler kind 13 carries, sent as a parcelable.
package api;

import requests.ParcelableRequest;

public interface ApiRequest extends ParcelableRequest {
}
