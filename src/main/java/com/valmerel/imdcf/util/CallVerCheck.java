package com.valmerel.imdcf.util;

public interface CallVerCheck {

    /*
    패키지 버전 체크 OBJ
     */
    void callVerCheck(String url);
}
