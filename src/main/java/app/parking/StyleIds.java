package app.parking;

/*
객체 : 스타일 리소스 id
부모 : 없음
자식 : 없음
포함 : 없음
 */
public abstract class StyleIds {
    /**
     * Fixed id that must match the built style resource.
     */
    public static int appTheme = 2131821010;
}
