/*
 * Robolectric tests of profile edits that reach the server: renaming the user, and changing the
 * password with the code the server issued. Each test logs in the seeded user and drives the
 * screens by clicks. It follows the intent each screen starts into the next activity, then checks
 * both the toast and the server's own answer.
 */
package com.sellavia.bake;

import android.content.Intent;
import android.widget.EditText;

import com.sellavia.bake.activity.config.LoginActivity;
import com.sellavia.bake.activity.config.UserChangeAccountActivity;
import com.sellavia.bake.activity.config.UserChangePWDActivity;
import com.sellavia.bake.activity.config.UserChangePWDNextActivity;
import com.sellavia.bake.activity.config.UserInfoActivity;
import com.sellavia.bake.utils.aes.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static com.sellavia.bake.AccountJobsTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 18, the changes kept on the server (a class of their own, so that the other account tests see the seeded user). */
public class AccountEditJobsTest extends JobTest {

    @Test
    public void changeTheUsername() {
        loginSeededUser();
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        click(c.get(), R.id.ll2_name);
        // The next screen is built from the intent UserInfoActivity started, so it receives the
        // same extras.
        UserChangeAccountActivity a = Robolectric.buildActivity(UserChangeAccountActivity.class,
                started(c.get(), UserChangeAccountActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText("麦麦");
        click(a, R.id.btn_save);
        awaitToast("用户名修改成功");
        // Moving the clock on lets any delayed close run before isFinishing is checked.
        advance(500);
        assertTrue(a.isFinishing());
        // Reads the stored name back from the server rather than trusting the screen.
        assertEquals("麦麦", info(postToServer("User/userInfo", "user_id", "1")).getAsJsonObject().get("username").getAsString());
        final UserInfoActivity u = c.pause().resume().get(); // back on the user info screen
        // The new name may appear only after an asynchronous reload, so the test polls for it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownWithText(u.getWindow().getDecorView(), "麦麦") != null;
            }
        });
    }

    /** Opens 修改密码 from the user info screen, confirms the phone and waits for the code the server sent. */
    private static ActivityController<UserChangePWDNextActivity> passwordScreen() {
        loginSeededUser();
        UserInfoActivity u = start(UserInfoActivity.class, null);
        click(u, R.id.ll3_pwd);
        UserChangePWDActivity phone = Robolectric.buildActivity(UserChangePWDActivity.class,
                started(u, UserChangePWDActivity.class)).setup().get();
        // The phone screen comes filled with the logged-in user's number.
        assertEquals("13800000000", text(phone, R.id.et_phone));
        click(phone, R.id.btn_next);
        Intent next = started(phone, UserChangePWDNextActivity.class);
        assertEquals("13800000000", next.getStringExtra("phone"));
        final ActivityController<UserChangePWDNextActivity> c = Robolectric.buildActivity(UserChangePWDNextActivity.class, next).setup();
        // The code arrives asynchronously after the screen opens, so this polls until it is set.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !code(c.get()).isEmpty();
            }
        });
        return c;
    }

    /** The code of User/get_code, as the text message would bring it to the user. */
    private static String code(UserChangePWDNextActivity a) {
        try {
            // Reflection reads the private vcode field, since the test cannot receive the text
            // message.
            Field f = UserChangePWDNextActivity.class.getDeclaredField("vcode");
            f.setAccessible(true);
            return (String) f.get(a);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void submit(UserChangePWDNextActivity a, String code, String password) {
        ((EditText) a.findViewById(R.id.et_code)).setText(code);
        ((EditText) a.findViewById(R.id.et_newpwd)).setText(password);
        // On this screen the submit button has the id btn_logout.
        click(a, R.id.btn_logout);
    }

    private static int loginStatus(String password) {
        // The password is sent MD5-hashed, as the login call expects; the returned status tells
        // whether the phone and password are accepted.
        return postToServer("User/login", "phone", "13800000000", "password", MD5Util.GetMD5Code(password, true)).get("status").getAsInt();
    }

    @Test
    public void changeThePasswordWithTheCodeThenLogIn() {
        ActivityController<UserChangePWDNextActivity> c = passwordScreen();
        submit(c.get(), code(c.get()), "654321");
        awaitToast("密码修改成功");
        advance(500);
        assertTrue(c.get().isFinishing());
        c.destroy(); // stops its code timer

        LoginActivity login = start(LoginActivity.class, null);
        logIn(login, "13800000000", "654321");
        awaitToast("登录成功");
        assertEquals("1", App.getInstance().getUserBean().id);
    }

    @Test
    public void aWrongCodeIsToldAndNotSent() {
        ActivityController<UserChangePWDNextActivity> c = passwordScreen();
        // Appending a digit makes the code differ from the one issued.
        submit(c.get(), code(c.get()) + "0", "999999");
        // The toast is checked at once, with no waiting, because the code is compared before any
        // request goes out.
        assertEquals("验证码不正确", lastToast());
        advance(1000);
        // A status of 0 here means the new password is refused, so it was never set.
        assertEquals(0, loginStatus("999999")); // the password did not change
        c.destroy();
    }
}
