package location;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import client.ClientSettings;
import locationimpl.LocationServiceClient;

/*
객체 : 위치 정보 클라이언트 생성자
부모 : Class <Api.ClientBuilder>
자식 : 없음
포함 : 없음
설명 :
     : 지정된 인수를 클라이언트 생성시 사용
 */
final class LocationClientBuilder extends Api.ClientBuilder {
    /**
     * Only LocationApis creates this builder, as its package-private constructor shows.
     */
    LocationClientBuilder() {
    }
    // 클라이언트 만들기
    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings settings, Object user, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener) {
        // The user object is ignored; the service name passed is fixed.
        return new LocationServiceClient(context, looper, connectionCallbacks, failedListener, "locationServices", settings);
    }
}
