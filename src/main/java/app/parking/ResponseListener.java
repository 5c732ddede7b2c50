package app.parking;

import org.json.JSONObject;

/**
 *
 * 서버 통신 결과를 받을 리스너
 */
public interface ResponseListener {

	/**
	 * 데이터 수신 완료
	 *
	 * @param a_nType 수신한 서버 데이터 타입
	 * @param a_oResult 수신한 데이터
	 */
	void onDataWithParams(int a_nType, JSONObject a_oResult, int a_nIndex, String a_strFileId, String a_strFileTitle);

	/**
	 * 데이터 수신 완료
	 * @param a_nType 수신한 서버 데이터 타입
	 * @param a_oResult 수신한 데이터
	 */
	void onDataReceived(int a_nType, JSONObject a_oResult);

	/**
	 * 데이터를 찾을 수 없음
	 * @param a_nType 수신한 서버 데이터 타입
	 */
	void onNotFound(int a_nType);

	/**
	 * 에러 발생
	 * @param a_nType 타입
	 * @param e 예외
	 */
	void onError(int a_nType, Exception e);
}
