package app.parking;

/*
객체 : 아이콘 관리용 id
부모 : 없음
자식 : 없음
포함 : 없음
설명 : mipmap 리소스 id
 */
public abstract class MipmapIds{
    /**
     * Fixed id that must match the built mipmap resource.
     */
    public static int ic_launcher = 2131558400;
}
