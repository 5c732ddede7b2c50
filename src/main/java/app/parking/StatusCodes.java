/*
 * Reads the server's numeric status codes. Only 50000 counts as success. showErrorMessage maps
 * known codes to Korean text and writes it to the debug log without showing anything on screen.
 */
package app.parking;

import android.util.Log;

/**
 *
 * 서버 응답 처리
 */
public abstract class StatusCodes {

    /**
     * 서버 응답 성공 코드
     * @param a_nStatusCode 코드
     * @return 성공 여부
     */
    public static boolean isSuccess(int a_nStatusCode)
    {
        // Any other value, including 50001 and 50004, is a failure for the handlers.
        return a_nStatusCode == 50000;
    }

    /**
     * 에러 처리
     * @param a_nErrorCode 에러코드
     */
    public static void showErrorMessage(int a_nErrorCode)
    {
        String strMsg = "";

        switch(a_nErrorCode)
        {
            case 50000:
                strMsg = "성공";
                break;

            case 50001:
                strMsg = "실패";
                break;

            case 50002:
                strMsg = "알수 없는 에러 입니다.";
                break;

            case 50003:
                strMsg = "HTTPS 프로토콜을 지원하지 않습니다.";
                break;

            case 50004:
                strMsg = "데이터를 찾을 수 없습니다.";
                break;

            case 50005:
                strMsg = "데이터가 이미 추가되었습니다.";
                break;

            case 50101:
                strMsg = "Token 이 유효하지 않습니다.";
                break;

            case 50102:
                strMsg = "Token 이 만료되었습니다.";
                break;

            case 50103:
                strMsg = "Token 이 생성되지 않았습니다.";
                break;

            case 50208:
                strMsg = "인증번호가 유효하지 않습니다.";
                break;

            case 50209:
                strMsg = "인증번호가 생성되지 않았습니다.";
                break;

            default:
                // Codes outside the list return here, so nothing is logged for them.
                return;
        }

        Log.d("WebErrorCode", strMsg);
    }
}
