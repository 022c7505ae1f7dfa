package com.velviria.man;

/**
 * 요청 응답 정보
 */
public class AdResponseCode {

    /**
     * 작업 상태
     * */
    public static class Status {
        /**
         * Codes are strings, not ints, so compare them with equals.
         */
        public static final String SUCCESS = "200";              //성공
        public static final String NOAD = "404";                //소재 없음
        public static final String NEEDSYNC = "405";                //유저 확인 필요(쿠키 싱크매칭 필요)
        public static final String TIMEOUT = "408";                //광고 노출 시간 초과
        public static final String ERROR_PARSING = "415";                //조회 시스템 / XML파싱 오류
        public static final String DUPLICATIONCALL = "498";                //동일 요청 탐지,다중호출 탐지
        public static final String ERROR = "499";                //미정의 에러
        public static final String ERROR_SSL_EXFIRED = "500";            //SSL인증 만료 오류
        public static final String ERROR_NOTSUPPORT_BROWSER = "501";    //지원하지 않는 브라우저
        public static final String ERROR_NOTSUPPORT_IOS = "502";        //지원하지 않는 IOS버전
        public static final String ERROR_NOTSUPPORT_ANDROID = "503";    //지원하지 않는 Anroid버전

        //디바이스 상태 체크 코드 정의
        public static final String DEVICE_NETWORK_ERROR = "1000";        //네트워크 오류
        /**
         * Shares "408" with TIMEOUT, so the status string alone cannot tell the two timeouts
         * apart.
         */
        public static final String DEVICE_RENDERING_TIMEOUT = "408";        //광고 노출 시간 초과
        public static final String DEVICE_SETTING_ERROR = "2000";        //접근성 설정 오류
        public static final String DEVICE_AD_INTERVAL = "3000";        //광고 요청 빈도 오류
        public static final String DEVICE_SCREEN_OFF = "4000";        //디바이스 스크린 비활성화
        public static final String APP_LIFECYCLE_BACK = "5000";        //앱 백그라운드
    }

    /**
     * 광고 상태
     * */
    public static class Type {
        public static final String HOUSE = "house";
        public static final String GUARANTEE = "guarantee";

        public static final String NOAD = "noad";
        public static final String ERROR = "error";

        /**
         * Separators differ between values (devicenetworkerror, device_setting_error), so each
         * must be matched exactly as written.
         */
        public static final String DEVICE_NETWORK_ERROR = "devicenetworkerror";
        public static final String DEVICE_RENDERING_TIMEOUT = "devicerenderingtimeout";
        public static final String DEVICE_SETTING_ERROR = "device_setting_error";
        public static final String DEVICE_AD_INTERVAL = "device_ad_interval";
        public static final String DEVICE_SCREEN_OFF = "device_screen_off";
        public static final String APP_LIFECYCLE_BACK = "app_lifecycle_back";
    }

    /**
     * 다운로드 상태
     * */
    public static class Download {
        /**
         * Values are state labels, not a numeric progression: fail is "2" while no material is
         * "-1".
         */
        public static final String DOWNLOAD_START = "0";    // 다운로드 시작
        public static final String DOWNLOAD_COMPLETE = "1";    // 다운로드 완료
        public static final String DOWNLOAD_NONE = "-1";   // 소재가 없음
        public static final String DOWNLOAD_FAIL = "2";     // 다운로드 실패
    }
}
