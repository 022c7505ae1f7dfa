package com.velviria.man;

/**
 * 광고 행위 정보
 */
public class AdEvent {

    /**
     * 광고 액션 Type
     * */
    public static class Type {
        /**
         * Values are plain strings, and mixed case such as firstQ is part of the value, so
         * comparisons with equals must match the case exactly.
         */
        public static final String SKIP = "skip";           //타이머 클로즈 버튼
        public static final String CLICK = "adclick";       //광고 클릭 사앹
        public static final String CLOSE = "close";        //광고 닫기
        public static final String ENDED = "ended";            //광고 종료
        public static final String ENDCARD_START = "endcard_start";   //동영상 엔드카드 시작
        public static final String ENDCARD_CLOSE = "endcard_close";   //동영상 엔드카드 닫기
        public static final String VOLUME_CHANGE = "volume_change"; //광고 음소거 상태 체크
        public static final String VIDEO_PAUSE = "video_pause"; //광고 재생 정지 상태 체크
        public static final String VIDEO_RESUME = "video_resume";   //광고 복구 상태 체크
        public static final String DESTROY = "destroy";   //광고 비활성화 상태 체크
        public static final String IMP = "imp";             //노출
        public static final String START = "start";         //동영상 재생 시작
        public static final String FIRSTQ = "firstQ";       //동영상 재생 25%
        public static final String MIDQ = "midQ";           //동영상 재생 50%
        public static final String THIRDQ = "thirdQ";       //동영상 재생 75%
        public static final String COMPLETE = "complete";   //동영상 재생 완료
        public static final String OBJSHOW = "objshow";     //동영상 엔드카드 OBJECT노출
        public static final String OBJHIDE = "objhide";     //동영상 엔드카드 OBJECT비노출
    }
}
