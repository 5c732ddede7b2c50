package app.parking;

/*
객체 : 스트링 id 관리
부모 : 없음
자식 : 없음
포함 : 없음
설명 : 문자열 리소스 id
 */
public abstract class StringIds {
    /**
     * Fixed string ids that must match the built string resources, or lookups fail.
     */
    public static int bleAdvertiseUnsupported = 0x7f10002f;

    public static int dangiListKey = 0x7f100054;

    public static int dangiNameKey = 0x7f100055;

    public static int favoriteListKey = 0x7f100057;

    public static int gridListKey = 0x7f100058;

    public static int modeKey = 0x7f100059;

    public static int stringG = 0x7f100064;

    public static int stringH = 0x7f100065;

    public static int stringI = 0x7f100067;

    public static int stringJ = 0x7f1000b8;

    public static int stringK = 0x7f1000ba;

    public static int stringL = 0x7f1000bf;
}
