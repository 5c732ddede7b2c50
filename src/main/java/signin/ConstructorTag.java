package signin;

/*
객체 : SignInOptions 생성자 구분용 태그
부모 : 없음
자식 : 없음
포함 : 없음
 */
public final class ConstructorTag {
}
