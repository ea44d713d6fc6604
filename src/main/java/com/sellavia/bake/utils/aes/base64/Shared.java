package com.sellavia.bake.utils.aes.base64;

/*package-private*/ class Shared {

    /*package-private*/ static String chars =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /*package-private*/ static char pad = '=';

}
