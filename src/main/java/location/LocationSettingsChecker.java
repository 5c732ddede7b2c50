package location;

import api.ApiClient;
import api.PendingResult;

/*
객체 : 설정 정보 관리
부모 : 없음
자식 : 없음
포함 : 없음
 */
public interface LocationSettingsChecker {
    /**
     * Returns a pending result; the client is expected to be built for locationApi.
     */
    PendingResult checkSettings(ApiClient client, LocationSettingsRequest locationSettingsRequest);
}
