package app.parking;

/*
객체 : View 객체에 대한 id값
부모 : 없음
자식 : 없음
포함 : 없음
설명 : 레이아웃 위젯의 id
 */
public abstract class ViewIds {
    /**
     * Fixed view ids; they must match the ids in the built layouts, or findViewById returns null.
     */
    public static int viewA = 0x7f090076;

    public static int viewA0 = 0x7f090130;

    public static int viewB = 0x7f090078;

    public static int viewB0 = 0x7f090184;

    public static int viewC = 0x7f090079;

    public static int viewC0 = 0x7f090185;

    public static int viewD = 0x7f09007a;

    public static int viewD0 = 0x7f09018b;

    public static int viewE = 0x7f09007b;

    public static int viewE0 = 0x7f0901a4;

    public static int viewF = 0x7f09007c;

    public static int viewF0 = 0x7f0901aa;

    public static int viewG = 0x7f09007e;

    public static int viewG0 = 0x7f0901cd;

    public static int viewH = 0x7f09007f;

    public static int viewH0 = 0x7f0901e2;

    public static int viewI = 0x7f090080;

    /**
     * The four text ids are looked up inside itemLayout by ZoneItemView.
     */
    public static int titleText = 0x7f0901eb;

    public static int viewJ = 0x7f090081;

    public static int viewJ0 = 0x7f0901ec;

    public static int viewK = 0x7f090082;

    public static int regionText = 0x7f0901ed;

    public static int viewL = 0x7f090083;

    public static int distanceText = 0x7f0901ee;

    public static int viewM = 0x7f090084;

    public static int viewM0 = 0x7f0901ef;

    public static int viewN = 0x7f090085;

    public static int valueText = 0x7f0901f0;

    public static int viewO = 0x7f090087;

    public static int viewO0 = 0x7f0901f1;

    public static int viewP = 0x7f090088;

    public static int viewP0 = 0x7f0901f2;

    public static int viewQ = 0x7f090089;

    public static int viewQ0 = 0x7f0901f3;

    public static int viewR = 0x7f09008b;

    public static int viewR0 = 0x7f0901f4;

    public static int viewS = 0x7f09008d;

    public static int viewS0 = 0x7f0901ff;

    public static int viewT = 0x7f09008e;

    public static int viewT0 = 0x7f090219;

    public static int viewU = 0x7f0900a5;

    public static int viewU0 = 0x7f09021a;

    public static int viewV = 0x7f0900a6;

    public static int viewV0 = 0x7f09021b;

    public static int viewW = 0x7f0900a7;

    public static int viewW0 = 0x7f09021c;

    public static int viewX = 0x7f0900a8;

    public static int viewX0 = 0x7f09021d;

    public static int viewY = 0x7f0900a9;

    public static int viewY0 = 0x7f09021e;

    public static int viewZ = 0x7f0900aa;

    public static int viewZ0 = 0x7f09021f;

    public static int viewSmallA= 0x7f090059;

    public static int viewSmallA0= 0x7f0900ab;

    public static int viewSmallA1= 0x7f090220;

    public static int viewSmallB= 0x7f09005a;

    public static int viewSmallB0= 0x7f0900ac;

    public static int viewSmallB1= 0x7f090222;

    public static int viewSmallC= 0x7f09005b;

    public static int viewSmallC0= 0x7f0900b5;

    public static int viewSmallC1= 0x7f090223;

    public static int viewSmallD= 0x7f09005c;

    public static int viewSmallD0= 0x7f0900cb;

    public static int viewSmallD1= 0x7f090224;

    public static int viewSmallE= 0x7f09005d;

    public static int viewSmallE0= 0x7f0900d6;

    public static int viewSmallE1= 0x7f090225;

    public static int viewSmallF= 0x7f09005e;

    public static int viewSmallF0= 0x7f0900f2;

    public static int viewSmallF1= 0x7f09022a;

    public static int viewSmallG= 0x7f09005f;

    public static int viewSmallG0= 0x7f0900f3;

    public static int viewSmallG1= 0x7f09022c;

    public static int viewSmallH= 0x7f090060;

    public static int viewSmallH0= 0x7f0900fe;

    public static int viewSmallH1= 0x7f09022e;

    public static int viewSmallI= 0x7f090061;

    public static int viewSmallI0= 0x7f090104;

    public static int viewSmallI1= 0x7f09022f;

    public static int viewSmallJ= 0x7f090062;

    public static int viewSmallJ0= 0x7f090105;

    public static int viewSmallJ1= 0x7f090230;

    public static int viewSmallK= 0x7f090063;

    public static int viewSmallK0= 0x7f090106;

    public static int viewSmallK1= 0x7f090242;

    public static int viewSmallL= 0x7f090064;

    public static int viewSmallL0= 0x7f090107;

    public static int viewSmallL1= 0x7f090243;

    public static int viewSmallM= 0x7f090065;

    public static int viewSmallM0= 0x7f090108;

    public static int viewSmallM1= 0x7f090244;

    public static int viewSmallN= 0x7f090066;

    public static int viewSmallN0= 0x7f090109;

    public static int viewSmallN1= 0x7f090245;

    public static int viewSmallO= 0x7f090067;

    public static int viewSmallO0= 0x7f09010a;

    public static int viewSmallO1= 0x7f090246;

    public static int viewSmallP= 0x7f090068;

    public static int viewSmallP0= 0x7f09010b;

    public static int viewSmallP1= 0x7f090247;

    public static int viewSmallQ= 0x7f090069;

    public static int viewSmallQ0= 0x7f09010c;

    public static int viewSmallQ1= 0x7f090248;

    public static int viewSmallR= 0x7f09006a;

    public static int viewSmallR0= 0x7f09010f;

    public static int viewSmallR1= 0x7f090249;

    public static int viewSmallS= 0x7f09006b;

    public static int viewSmallS0= 0x7f090110;

    public static int viewSmallS1= 0x7f09024a;

    public static int viewSmallT= 0x7f09006c;

    public static int viewSmallT0= 0x7f090112;

    public static int viewSmallU= 0x7f09006d;

    public static int viewSmallU0= 0x7f090113;

    public static int viewSmallV= 0x7f09006e;

    public static int viewSmallV0= 0x7f09011b;

    public static int viewSmallW= 0x7f090071;

    public static int viewSmallW0= 0x7f090122;

    /**
     * Looked up inside listDialogLayout by ZoneListDialog, as is listView.
     */
    public static int closeButton= 0x7f090072;

    public static int viewSmallX0= 0x7f090123;

    public static int viewSmallY= 0x7f090073;

    /**
     * Must name a LinearLayout in itemLayout; ZoneItemView casts it.
     */
    public static int containerLayout= 0x7f09012b;

    public static int viewSmallZ= 0x7f090074;

    public static int listView= 0x7f09012e;
}
