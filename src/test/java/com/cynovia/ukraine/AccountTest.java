/*
 * Robolectric tests that drive the account flows through the real activities and dialogs against
 * StubServer, plus direct checks of the input rules. The flows are login, registration, password
 * reset, personal area, transaction history and settings. account() starts ShellActivity, opens
 * the account section and adds a request listener to ApiHelper's private static queue. That
 * listener fills pending, which settle() waits to empty, and queued, which lastSent() searches for
 * the form a request carried. SMS codes are read from ApiHelper.mSession right after VerifyPhone
 * answers, because the next parsed answer replaces that Session. StubServer.failing and its data
 * are static, and one test edits the data.
 */
package com.cynovia.ukraine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.cynovia.ukraine.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cynovia.ukraine.activities.ForgetPasswordActivity;
import com.cynovia.ukraine.activities.PersonalAreaActivity;
import com.cynovia.ukraine.activities.SettingsActivity;
import com.cynovia.ukraine.activities.SignInActivity;
import com.cynovia.ukraine.activities.TransactionActivity;
import com.cynovia.ukraine.fragments.BaseFragment;
import com.cynovia.ukraine.fragments.ShellSmartFragment;
import com.cynovia.ukraine.rest.ApiHelper;
import com.cynovia.ukraine.rest.ChangePhoneRequest;
import com.cynovia.ukraine.rest.GetTrnsDataRequest;
import com.cynovia.ukraine.rest.SetPasswordRequest;
import com.cynovia.ukraine.utils.UserPreferences;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Sixteen digits, the length checkCardNumber accepts; paired with password qwerty1 it is the
     * card that logs in.
     */
    private static final String CARD = "1000000000000001";
    private static final String BAD_LOGIN = "Неверный номер карты или пароль";
    /**
     * Prefix of the code dialog's message; the tests append the full number, e.g. SMS +
     * "380501234567".
     */
    private static final String SMS = "Код отправлен в SMS на номер +";
    private ShellActivity shell;
    /**
     * Synchronized because queue events can arrive on Volley's threads while the test thread reads
     * the list.
     */
    private final List<Request<?>> pending = Collections.synchronizedList(new ArrayList<>());
    /**
     * Unlike pending it is never emptied, so lastSent can look back over every request seen since
     * account().
     */
    private final List<Request<?>> queued = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // setAccessible lets the tests read private fields such as ApiHelper.requestQueue and
        // SignInActivity.userMobile; static ones are read with get(null).
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Each call adds another listener and none is removed, so every listener added in a test keeps
     * receiving events.
     */
    private static void listen(RequestQueue.RequestEventListener listener) throws Exception {
        ((RequestQueue) field(ApiHelper.class, "requestQueue").get(null)).addRequestEventListener(listener);
    }

    /** Waits until every request sent has been answered, as a user waits before the next tap. */
    private void settle() {
        // Only requests queued after account() added the listener land in pending; before that,
        // the list is simply empty.
        waitFor(pending::isEmpty);
    }

    /** The form fields of the last request of that type that the app sent. */
    private Map<String, String> lastSent(Class<?> type) throws Exception {
        // Searches newest first; a type never queued runs the index below zero, so get(-1) throws
        // and the test fails.
        for (int i = queued.size() - 1; ; i--) {
            if (type.isInstance(queued.get(i))) {
                // The body is the URL-encoded form; form() splits it into fields, e.g.
                // "card_id=1&pass=7" gives card_id 1 and pass 7.
                return form(new String(queued.get(i).getBody(), "UTF-8"));
            }
        }
    }

    /** Starts the app and opens the account section (side menu item 2); returns its view. */
    private View account() throws Exception {
        shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        // The listener is added after setup(), so requests ShellActivity queued while starting are
        // not tracked.
        listen((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.add(request);
                queued.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request);
            }
        });
        // resideMenu is read from a static field of ShellActivity, not from the shell instance.
        ShellActivity.resideMenu.getMenuItems().get(2).performClick();
        return shown(shell);
    }

    private static View shown(ShellActivity activity) {
        // executePendingTransactions returns false once nothing was pending, so the account
        // fragment is attached before findFragmentById looks for it.
        waitFor(() -> !activity.getSupportFragmentManager().executePendingTransactions());
        return ((ShellSmartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getView();
    }

    private static View root(Object o) {
        // Accepts a View, a Dialog or an Activity; any other object fails the cast.
        return o instanceof View ? (View) o : o instanceof Dialog ? ((Dialog) o).getWindow().getDecorView()
                : ((Activity) o).getWindow().getDecorView();
    }

    private static void type(Object in, int id, String text) {
        ((EditText) root(in).findViewById(id)).setText(text);
    }

    private static String text(Object in, int id) {
        return ((TextView) root(in).findViewById(id)).getText().toString();
    }

    private static void click(Object in, int id) {
        root(in).findViewById(id).performClick();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }


    private static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    private static Dialog waitDialog(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Takes the oldest started intent not yet consumed, checks its target class, then builds
        // that activity from the same intent so its extras arrive.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void login(View account, String card, String pin) {
        type(account, R.id.card_edit_text, card);
        type(account, R.id.pin_edit_text, pin);
        click(account, R.id.account_enter_button);
    }

    private static boolean loggedIn(View account) {
        // All three must hold: the login form gone, and both the cabinet and the basket shown.
        return account.findViewById(R.id.login_form).getVisibility() == View.GONE
                && account.findViewById(R.id.user_cabinet).getVisibility() == View.VISIBLE
                && account.findViewById(R.id.basket).getVisibility() == View.VISIBLE;
    }

    /** Logs in from the account section and opens the personal area. */
    private ActivityController<PersonalAreaActivity> personalArea(String card, String pin) throws Exception {
        View account = account();
        login(account, card, pin);
        waitFor(() -> loggedIn(account));
        click(account, R.id.user_cabinet);
        return next(PersonalAreaActivity.class);
    }

    private static SettingsActivity settings(ActivityController<PersonalAreaActivity> area) {
        shadowOf(area.get()).clickMenuItem(R.id.action_settings);
        return next(SettingsActivity.class).get();
    }

    /** The code dialog: types the code the server sent (as the SMS shows it), then the passwords. */
    private static void newPassword(Dialog dialog, String code, String password, String repeat) {
        // The password fields enable only after the right code is typed, which the registration
        // test checks with a wrong one.
        type(dialog, R.id.phone_pass, code);
        assertTrue(dialog.findViewById(R.id.new_pass).isEnabled());
        type(dialog, R.id.new_pass, password);
        assertTrue(dialog.findViewById(R.id.pass_repeat).isEnabled());
        type(dialog, R.id.pass_repeat, repeat);
        click(dialog, R.id.save);
    }

    @Test
    public void loginShowsCabinetAndLastsAcrossRestarts() throws Exception {
        View account = account();
        assertFalse(loggedIn(account));
        assertEquals(View.GONE, account.findViewById(R.id.user_cabinet).getVisibility());

        // An empty pin and an eight-digit card are refused locally: the toast is asserted at once,
        // with no wait for the server.
        login(account, CARD, "");
        assertEquals(str(R.string.fail_fill_all), toast());
        login(account, "10000001", "qwerty1");
        assertEquals(str(R.string.fail_card), toast());
        // This one passes the local checks and is refused by the server, so the toast arrives only
        // after the answer.
        login(account, CARD, "wrong1");
        waitToast(BAD_LOGIN);
        assertFalse(loggedIn(account));

        login(account, CARD, "qwerty1");
        waitFor(() -> loggedIn(account));

        // A second ShellActivity started from scratch still shows the cabinet, so the login was
        // kept outside the first activity.
        ShellActivity restarted = Robolectric.buildActivity(ShellActivity.class).setup().get();
        ShellActivity.resideMenu.getMenuItems().get(2).performClick();
        assertTrue(loggedIn(shown(restarted)));
    }

    @Test
    public void refusedLoginAnsweredAfterLeavingTheSectionIsDropped() throws Exception {
        login(account(), CARD, "wrong1");
        // Switches to menu item 3 before the refusal arrives; settle() then lets it arrive, and
        // the preferences must still say logged out.
        ShellActivity.resideMenu.getMenuItems().get(3).performClick();
        settle();
        assertFalse(ShellActivity.userPreferences.isLoggedIn());
    }

    @Test
    public void registrationEndToEnd() throws Exception {
        View account = account();
        // Two cards the stub refuses, each with its expected toast; after each refusal
        // SignInActivity must be finishing.
        for (String[] refused : new String[][]{{"1000000000000099", "Карта не найдена"},
                {CARD, "Карта уже зарегистрирована"}}) {
            click(account, R.id.sign_in_tv);
            SignInActivity screen = next(SignInActivity.class).get();
            Dialog cardDialog = waitDialog(R.id.user_card);
            type(cardDialog, R.id.user_card, refused[0]);
            click(cardDialog, R.id.save);
            waitToast(refused[1]);
            assertTrue(screen.isFinishing());
        }

        click(account, R.id.sign_in_tv);
        SignInActivity screen = next(SignInActivity.class).get();
        Dialog cardDialog = waitDialog(R.id.user_card);
        type(cardDialog, R.id.user_card, "1000000000000003");
        click(cardDialog, R.id.save);
        // Accepting the card loads the regions; the card field then shows the number and is
        // locked.
        settle();
        Spinner region = (Spinner) screen.findViewById(R.id.region);
        assertEquals("1000000000000003", text(screen, R.id.card_smart_edit_text));
        assertFalse(screen.findViewById(R.id.card_smart_edit_text).isEnabled());
        assertEquals(3, region.getAdapter().getCount());
        // Each choice triggers the next level's request: region 1 loads three districts, and
        // district 2 loads three localities.
        region.setSelection(1);
        settle();
        Spinner district = (Spinner) screen.findViewById(R.id.district);
        assertEquals(3, district.getAdapter().getCount());
        assertEquals("Броварской район", district.getAdapter().getItem(2));
        district.setSelection(2);
        settle();
        Spinner city = (Spinner) screen.findViewById(R.id.locality);
        assertEquals(3, city.getAdapter().getCount());
        assertEquals("Калиновка", city.getAdapter().getItem(2));
        city.setSelection(2);

        click(screen, R.id.cb_confirm);
        // The confirm box is checked, but the birth date and personal fields are still empty, so
        // registration is refused with error_register.
        click(screen, R.id.sign_in_save_button);
        assertEquals(str(R.string.error_register), toast());

        click(screen, R.id.date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: updateDate(1990, 4, 15) is shown as 1990-05-15.
        picker.updateDate(1990, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-05-15".equals(text(screen, R.id.user_date)));
        int[] ids = {R.id.surname_edit_text, R.id.name_edit_text, R.id.middle_name_edit_text, R.id.index_edit_text,
                R.id.street_edit_text, R.id.house_edit_text, R.id.apartment_edit_text, R.id.mobile_phone_edit_text,
                R.id.email_edit_text};
        String[] values = {"Коваль", "Анна", "Олеговна", "07400", "Киевская", "5", "12", "7654321", "anna@mail.ua"};
        for (int i = 0; i < ids.length; i++) {
            type(screen, ids[i], values[i]);
        }
        ((Spinner) screen.findViewById(R.id.mobile_spin)).setSelection(6);
        settle();
        click(screen, R.id.cb_female);
        // the over-18 box cleared: the button does nothing at all
        click(screen, R.id.cb_confirm);
        // Both counts are taken so the click can be shown to add neither a toast nor a dialog.
        int toasts = ShadowToast.shownToastCount();
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.sign_in_save_button);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(before, ShadowDialog.getLatestDialog());

        click(screen, R.id.cb_confirm);
        click(screen, R.id.sign_in_save_button);
        Dialog codeDialog = waitDialog(R.id.phone_pass);
        assertEquals(SMS + "380937654321", text(codeDialog, R.id.msg));
        // Read immediately: the next parsed answer would replace ApiHelper.mSession and its pass.
        String code = ApiHelper.mSession.getPass();
        // A code with an extra x in front is wrong, so typing a password is refused with
        // pass_tmp_error and both fields stay disabled.
        type(codeDialog, R.id.phone_pass, "x" + code);
        type(codeDialog, R.id.new_pass, "abc");
        assertEquals(str(R.string.pass_tmp_error), toast());
        assertFalse(codeDialog.findViewById(R.id.new_pass).isEnabled());
        assertFalse(codeDialog.findViewById(R.id.pass_repeat).isEnabled());
        // The right code with abc12 is refused, and so are two different passwords; only the
        // matching newpass1 pair closes the dialog.
        newPassword(codeDialog, code, "abc12", "abc12");
        assertEquals(str(R.string.pass_tmp_error2), toast());
        newPassword(codeDialog, code, "newpass1", "newpass2");
        assertEquals(str(R.string.pass_tmp_error1), toast());
        newPassword(codeDialog, code, "newpass1", "newpass1");
        assertFalse(codeDialog.isShowing());
        // The pass field of SetPassword carries the SMS code, not the new password.
        assertEquals(code, lastSent(SetPasswordRequest.class).get("pass"));
        waitToast(str(R.string.registration_ok));
        assertTrue(screen.isFinishing());

        // Logging in with the new password proves the server stored it.
        login(account, "1000000000000003", "newpass1");
        waitFor(() -> loggedIn(account));
    }

    @Test
    public void passwordResetThenNewPasswordLogsIn() throws Exception {
        View account = account();
        click(account, R.id.forget_password);
        ForgetPasswordActivity screen = next(ForgetPasswordActivity.class).get();
        // Eleven digits fail the local card check before any request is sent.
        type(screen, R.id.card_edit_text, "10000000001");
        click(screen, R.id.send_password);
        assertEquals(str(R.string.fail_card), toast());
        type(screen, R.id.card_edit_text, CARD);
        // Makes the stub fail VerifyPhone: the app shows error_connection and no code dialog.
        // Clearing failing lets the next tap succeed.
        StubServer.failing.add("VerifyPhone");
        click(screen, R.id.send_password);
        waitToast(str(R.string.error_connection));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        StubServer.failing.clear();
        click(screen, R.id.send_password);
        Dialog codeDialog = waitDialog(R.id.phone_pass);
        // The stub data holds 380501234567 as the phone of CARD.
        assertEquals(SMS + "380501234567", text(codeDialog, R.id.msg));
        String code = ApiHelper.mSession.getPass();
        newPassword(codeDialog, code, "fresh77", "fresh77");
        assertEquals(code, lastSent(SetPasswordRequest.class).get("pass"));
        waitToast(str(R.string.new_pass_ok));
        assertTrue(screen.isFinishing());

        // After the reset, the old password qwerty1 is refused.
        login(account, CARD, "qwerty1");
        waitToast(BAD_LOGIN);
        assertFalse(loggedIn(account));
        login(account, CARD, "fresh77");
        waitFor(() -> loggedIn(account));
    }

    @Test
    public void personalAreaShowsStatusBonusPremiumAndLinks() throws Exception {
        PersonalAreaActivity area = personalArea(CARD, "qwerty1").get();
        // Waits for both the premium line and the user info before reading the values; the
        // progress view must be gone by then.
        waitFor(() -> area.findViewById(R.id.prem_text).getVisibility() == View.VISIBLE
                && area.findViewById(R.id.user_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, area.findViewById(R.id.progress_indeterminante).getVisibility());
        assertEquals("Золотая", text(area, R.id.card_status_str));
        assertEquals("1250", text(area, R.id.bonus_access));
        assertEquals("Участник Премиум клуба", text(area, R.id.prem_text));

        // Each link must start its own activity: history by the button, settings by the options
        // menu.
        click(area, R.id.history_tranz);
        next(TransactionActivity.class);
        shadowOf(area).clickMenuItem(R.id.action_settings);
        next(SettingsActivity.class);
    }

    /** Settings: picks the history's type and period, leaves, and opens the history. */
    private static TransactionActivity history(ActivityController<PersonalAreaActivity> area, int type, int period) {
        SettingsActivity settings = settings(area);
        // settings_tranz opens the transaction choices and settings_profile the period choices;
        // type and period are the ids to click in them.
        click(settings, R.id.settings_tranz);
        click(settings, type);
        click(settings, R.id.settings_profile);
        click(settings, period);
        // Back leaves settings; pause and resume bring the personal area to the front again before
        // history is opened.
        settings.onBackPressed();
        area.pause().resume();
        click(area.get(), R.id.history_tranz);
        return next(TransactionActivity.class).get();
    }

    @Test
    public void historyFollowsSettingsWithSignsAndEmptyDialog() throws Exception {
        ActivityController<PersonalAreaActivity> area = personalArea("1000000000000002", "secret22");
        // This card shows 40 bonus points and no premium line.
        waitFor(() -> "40".equals(text(area.get(), R.id.bonus_access)));
        assertEquals(View.GONE, area.get().findViewById(R.id.prem_text).getVisibility());

        TransactionActivity history = history(area, R.id.cb_all_tranz, R.id.cb_month);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, history.findViewById(R.id.progress_indeterminante).getVisibility());
        // All types over a month give exactly two rows for this card.
        assertEquals(2, list.getAdapter().getCount());
        // Per row: days before today, station, goods and bonuses; e.g. 5 means today minus five
        // days, formatted as dd.MM.yyyy.
        String[][] rows = {{"5", "АЗС 201", "А-92", "40"}, {"20", "АЗС 202", "Кофе 0,3 л", "30"}};
        // Row 0 must use the plus colour and icon, row 1 the minus ones, on both bonus texts.
        int[][] looks = {{R.color.plus, R.drawable.plus}, {R.color.minus, R.drawable.minus}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(LocalDate.now().minusDays(Integer.parseInt(rows[i][0]))
                    .format(DateTimeFormatter.ofPattern("dd.MM.yyyy")), text(row, R.id.date_of));
            assertEquals(rows[i][1], text(row, R.id.name));
            assertEquals(rows[i][2], text(row, R.id.good_name));
            assertEquals(rows[i][3], text(row, R.id.bonuses));
            int colour = history.getResources().getColor(looks[i][0]);
            assertEquals(colour, ((TextView) row.findViewById(R.id.bonuses)).getCurrentTextColor());
            assertEquals(colour, ((TextView) row.findViewById(R.id.bonuses_text)).getCurrentTextColor());
            assertEquals(looks[i][1], shadowOf(((ImageView) row.findViewById(R.id.plus_minus)).getDrawable())
                    .getCreatedFromResId());
        }
        history.finish();

        // Withdrawals over a week give no rows, so a warning dialog replaces the list and its
        // button closes the history.
        TransactionActivity empty = history(area, R.id.cb_withdrawal, R.id.cb_week);
        Dialog dialog = waitDialog(R.id.warningTitle);
        assertEquals(str(R.string.mistake), text(dialog, R.id.warningTitle));
        assertEquals(str(R.string.empty_tranz), text(dialog, R.id.warning));
        assertEquals(str(R.string.next), text(dialog, R.id.save));
        click(dialog, R.id.save);
        assertFalse(dialog.isShowing());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void historyRowReusedAfterOneBonusShowsThePluralLabel() throws Exception {
        // Changes the static stub data before any request: the first transaction of the card at
        // index 1 gets 1 bonus.
        ObjectNode data = ReflectionHelpers.getStaticField(StubServer.class, "data");
        ((ObjectNode) data.path("cards").path(1).path("trns").path(0)).put("bonuses", 1);
        TransactionActivity history = history(personalArea("1000000000000002", "secret22"),
                R.id.cb_all_tranz, R.id.cb_month);
        ListView list = (ListView) history.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(str(R.string.point), text(row, R.id.bonuses_text));
        // Reusing row 0's view for row 1 must switch the label to points, so the adapter cannot
        // keep the old text.
        list.getAdapter().getView(1, row, list);
        assertEquals(str(R.string.points), text(row, R.id.bonuses_text));
    }

    @Test
    public void settingsKeepFiltersChangePhoneAndPasswordAndLogOut() throws Exception {
        ActivityController<PersonalAreaActivity> area = personalArea(CARD, "qwerty1");
        SettingsActivity settings = settings(area);
        click(settings, R.id.settings_tranz);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.show_set_tranz).getVisibility());
        click(settings, R.id.cb_interest);
        click(settings, R.id.settings_profile);
        click(settings, R.id.cb_month6);
        settings.onBackPressed();
        // Back finishes settings; reopening it must show the saved choices and not the defaults.
        assertTrue(settings.isFinishing());

        settings = settings(area);
        assertTrue(checked(settings, R.id.cb_interest) && checked(settings, R.id.cb_month6));
        assertFalse(checked(settings, R.id.cb_all_tranz) || checked(settings, R.id.cb_year));

        // change phone to 093 1112233: the code confirmed, then ChangePhone
        ((Spinner) settings.findViewById(R.id.mobile_spin)).setSelection(6);
        settle();
        type(settings, R.id.mobile_phone_edit_text, "1112233");
        click(settings, R.id.confirm_number);
        Dialog confirm = waitDialog(R.id.phone_pass);
        assertEquals(SMS + "380931112233", text(confirm, R.id.msg));
        // The phone confirm dialog hides the password fields, unlike the one for a new password.
        assertEquals(View.GONE, confirm.findViewById(R.id.new_pass).getVisibility());
        String code = ApiHelper.mSession.getPass();
        type(confirm, R.id.phone_pass, code);
        click(confirm, R.id.save);
        // ChangePhone also carries the typed code in its pass field.
        assertEquals(code, lastSent(ChangePhoneRequest.class).get("pass"));
        waitToast(str(R.string.ok_change_phone));
        assertTrue(settings.isFinishing());

        // change password: the code now goes to the new number
        settings = settings(area);
        click(settings, R.id.change_pass);
        Dialog codeDialog = waitDialog(R.id.new_pass);
        // The code for the password change goes to the number just saved.
        assertEquals(SMS + "380931112233", text(codeDialog, R.id.msg));
        code = ApiHelper.mSession.getPass();
        newPassword(codeDialog, code, "change9", "change9");
        assertEquals(code, lastSent(SetPasswordRequest.class).get("pass"));
        waitToast(str(R.string.new_pass_ok));
        assertTrue(settings.isFinishing());

        // logout: the main screen's account section, logged out; the new password logs in
        settings = settings(area);
        click(settings, R.id.quit_settings);
        assertTrue(settings.isFinishing());
        // Logging out starts the main screen; building it from that intent opens the account
        // section straight away, logged out.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View account = shown(Robolectric.buildActivity(ShellActivity.class, main).setup().get());
        assertFalse(ShellActivity.userPreferences.isLoggedIn());
        assertEquals(View.VISIBLE, account.findViewById(R.id.login_form).getVisibility());
        login(account, CARD, "change9");
        waitFor(() -> loggedIn(account));
    }

    // ---- rules ----

    @Test
    public void checkCardNumberWantsSixteenDigits() {
        assertTrue(BaseFragment.checkCardNumber("1000000000000001"));
        // Rejected: null, empty, 15 digits, 17 digits, and a letter in place of the last digit.
        for (String bad : new String[]{null, "", "100000000000001", "10000000000000011", "100000000000000a"}) {
            assertFalse(bad, BaseFragment.checkCardNumber(bad));
        }
    }

    private static void refused(SignInActivity s, int message) {
        // Resets toasts first, so toast() cannot return a message from an earlier case.
        ShadowToast.reset();
        assertFalse(s.checkInfo());
        assertEquals(str(message), toast());
    }

    @Test
    public void signInCheckInfoBranches() throws Exception {
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Runs the work that setup left on the main looper, so it cannot overwrite the fields set
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        String[] places = {"userRegion", "userDistrict", "userCity"};
        for (String name : places) {
            // Region, district and city are set by reflection instead of through the spinners, so
            // no request is needed.
            field(SignInActivity.class, name).set(s, "X");
        }
        ((TextView) s.findViewById(R.id.user_date)).setText("1990-05-15");
        int[] required = {R.id.card_smart_edit_text, R.id.surname_edit_text, R.id.name_edit_text,
                R.id.middle_name_edit_text, R.id.street_edit_text, R.id.house_edit_text, R.id.apartment_edit_text,
                R.id.email_edit_text};
        for (int id : required) {
            type(s, id, "1");
        }
        type(s, R.id.email_edit_text, "anna@mail.ua");
        type(s, R.id.index_edit_text, "07400");
        type(s, R.id.mobile_phone_edit_text, "1234567");
        // corps, home and work phones stay empty: they are optional
        assertTrue(s.checkInfo());
        // With the operator spinner untouched, 1234567 is stored as 380501234567.
        assertEquals("380501234567", field(SignInActivity.class, "userMobile").get(s));

        // Each required field is emptied alone and then restored, so each refusal comes from one
        // field only.
        for (int id : required) {
            String kept = text(s, id);
            type(s, id, "");
            refused(s, R.string.error_register);
            type(s, id, kept);
        }
        ((TextView) s.findViewById(R.id.user_date)).setText("");
        refused(s, R.string.error_register);
        ((TextView) s.findViewById(R.id.user_date)).setText("1990-05-15");
        for (String name : places) {
            field(SignInActivity.class, name).set(s, "");
            refused(s, R.string.error_register);
            field(SignInActivity.class, name).set(s, "X");
        }

        // The index must be five digits (empty, four and six are refused) and the phone part seven
        // digits (six and eight are refused); the e-mails "anna@" and one without @ are refused.
        int[] ids = {R.id.index_edit_text, R.id.index_edit_text, R.id.index_edit_text, R.id.mobile_phone_edit_text,
                R.id.mobile_phone_edit_text, R.id.email_edit_text, R.id.email_edit_text};
        String[] values = {"", "0740", "074001", "123456", "12345678", "anna@", "anna.mail.ua"};
        int[] messages = {R.string.warning_index, R.string.warning_index, R.string.warning_index,
                R.string.error_phone_number, R.string.error_phone_number, R.string.error_email, R.string.error_email};
        for (int i = 0; i < ids.length; i++) {
            String kept = text(s, ids[i]);
            type(s, ids[i], values[i]);
            refused(s, messages[i]);
            type(s, ids[i], kept);
        }
    }

    @Test
    public void settingsCheckInfoPhoneForms() throws Exception {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Field mobile = field(SettingsActivity.class, "userMobile");
        // Accepted forms and what checkInfo stores: the ten-digit 0501234567 gains 38, the
        // eleven-digit 80671234567 gains 3, and a full 380 number stays as it is.
        String[][] valid = {{"0501234567", "380501234567"}, {"80671234567", "380671234567"},
                {"380991234567", "380991234567"}};
        for (String[] v : valid) {
            mobile.set(s, v[0]);
            assertTrue(v[0], s.checkInfo());
            assertEquals(v[1], mobile.get(s));
        }
        // 0441234567, its 380 form and a bare seven-digit number are all refused with
        // error_phone_number.
        for (String bad : new String[]{"0441234567", "380441234567", "1234567"}) {
            ShadowToast.reset();
            mobile.set(s, bad);
            assertFalse(bad, s.checkInfo());
            assertEquals(str(R.string.error_phone_number), toast());
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Every pair needs a non-empty value, since split drops a trailing empty string, so "a="
        // has no [1]; a repeated key keeps its last value.
        for (String pair : body.split("&")) {
            params.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        return params;
    }

    @Test
    public void historySendsPeriodAndTypeFromSettings() throws Exception {
        Robolectric.buildActivity(ShellActivity.class).setup();
        // Marks CARD as logged in without a login request.
        ShellActivity.userPreferences.createLoginSession(CARD);
        List<Request<?>> sent = new ArrayList<>();
        // This listener records only GetTrnsDataRequest, so sent holds one body per activity built
        // below.
        listen((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request instanceof GetTrnsDataRequest) {
                sent.add(request);
            }
        });
        LocalDate today = LocalDate.now();
        // Index order matters: periods 0 to 4 are year, six months, three months, month and week;
        // types 0 to 2 add nothing, flag_pay_bonus=1 and flag_pay_bonus=0.
        String[] periods = {"&start=" + today.minusYears(1) + "&end=" + today,
                "&start=" + today.minusMonths(6) + "&end=" + today, "&start=" + today.minusMonths(3) + "&end=" + today,
                "&month=1", "&week=1"};
        String[] types = {"", "&flag_pay_bonus=1", "&flag_pay_bonus=0"};
        for (int period = 0; period < periods.length; period++) {
            for (int type = 0; type < types.length; type++) {
                // Saved before building the activity, which sends its request at setup with these
                // values.
                UserPreferences.saveParamsInt(UserPreferences.SELECTED_TRANSACTION, type);
                UserPreferences.saveParamsInt(UserPreferences.SELECTED_PERIOD, period);
                Robolectric.buildActivity(TransactionActivity.class).setup();
                // Compared as maps, so field order does not matter; e.g. period 3, type 1 expects
                // card_id, month=1 and flag_pay_bonus=1.
                assertEquals("period " + period + ", type " + type, form("card_id=" + CARD + periods[period]
                        + types[type]), form(new String(sent.remove(0).getBody(), "UTF-8")));
            }
        }
    }
}
