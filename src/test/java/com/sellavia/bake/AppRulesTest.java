/*
 * Checks two app-wide rules: an uncaught exception on a plain background thread is shown as the
 * app_str2 toast while MainActivity keeps running and answering back presses, and
 * EncodeSecrityUtil.toEncryption yields Base64 text of AES/ECB/PKCS5Padding ciphertext. The cipher
 * check decrypts with the JDK's own Cipher, and the demo main is run with System.out captured to
 * check what it prints.
 */
package com.sellavia.bake;

import com.sellavia.bake.utils.aes.base64.EncodeSecrityUtil;
import com.sellavia.bake.utils.aes.base64.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 27 (the crash handler keeps the app alive) and 28 (encryption and its round trip). */
public class AppRulesTest extends JobTest {

    @org.junit.Test
    public void aCrashOnABackgroundThreadIsToldAndTheAppStaysAlive() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // The thread throws with no handler of its own, so the app's default uncaught exception
        // handler receives it; join ensures that has happened before the toast is awaited.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        worker.start();
        worker.join();
        awaitToast(main.getString(R.string.app_str2));
        assertFalse(main.isFinishing());
        // A first back press only warns with a toast instead of leaving, which shows the activity
        // still handles input.
        main.onBackPressed(); // still answers the user
        assertEquals("再按一次退出程序", lastToast());
    }

    @org.junit.Test
    public void encryptedTextIsStandardBase64AesAndTestMainRoundTrips() throws Exception {
        String secret = EncodeSecrityUtil.toEncryption("烘焙 order 42");
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Decrypting with the JDK rather than the app's own decrypt makes the round trip
        // independent of that code.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
        assertEquals("烘焙 order 42", new String(aes.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped for a UTF-8 stream so the Chinese labels compare correctly; the
        // finally block restores it even if main throws.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Test.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString("UTF-8");
        // The expected ciphertext is computed afresh; ECB with a fixed key gives the same output
        // for the same input, so the printed value must match.
        assertTrue(printed, printed.contains("方法-加密后：" + EncodeSecrityUtil.toEncryption("hzp")));
        assertTrue(printed, printed.contains("方法-解密后：hzp"));
    }
}
