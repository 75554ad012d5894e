/*
 * Builds a form for creating a game server on a host, restores it from the last submission, and
 * loads tunable server parameters from that host over a WebSocket. A type-4 JSON reply becomes one
 * seek bar per parameter in the static configs list. On confirm, applyForm checks the input and
 * createServer opens a second WebSocket whose handshake headers carry the mode, counts, map type,
 * optional public name and, for FFA, every parameter value. Server replies arrive in onMessage on
 * the socket's thread and are moved to the UI thread where views are touched. A type-2 reply leads
 * through DialogHelper and handleRetry to a join two seconds later, after which GameActivity
 * starts once Analytics reports a response.
 */
package com.renmenex.blob.lobby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Resettable;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomServerDialog implements Resettable
{
    private final Activity activity;
    private String host;
    /**
     * Created when the creation socket opens; dismissing it closes that socket through
     * onProgressDismissed.
     */
    private ProgressDialog progressDialog;
    private String processingMessage = "";
    /**
     * Holds only the creation socket; the parameter-loading socket from loadConfigs is not kept
     * here.
     */
    private ConfigSocket socket;
    /**
     * Parent of the parameter rows and of the progress_bar view that is shown while they load.
     */
    private LinearLayout configsContainer;
    /**
     * Visible only while FFA is chosen in the mode spinner, since only FFA sends parameter values.
     */
    private View configsWrapper;

    /**
     * US symbols keep '.' as the decimal separator whatever the device locale, so 12.34 formats as
     * "12.3" and 3 as "3.0".
     */
    DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
    final DecimalFormat valueFormat = new DecimalFormat("#0.0", formatSymbols);

    /**
     * The last* fields outlive each dialog: applyForm writes them and showForm puts them back into
     * the next form.
     */
    private static int lastModeIndex;
    private static int lastNxnIndex;
    private static boolean lastBotsChecked;
    private static boolean lastMinionsChecked;
    private static boolean lastPublicChecked;
    private static int lastBotsCount;
    private static int lastMinionsCount;
    private static String lastPublicName = "";

    /**
     * Static and filled only while empty, so the first parameter list received is kept for the
     * process, together with each slider's last currentValue.
     */
    private static ArrayList<ConfigParam> configs = new ArrayList<ConfigParam>()
    {
        {

        }

    };

    /**
     * Showing the form also starts loading parameters, so the dialog appears as soon as the object
     * is built.
     */
    public CustomServerDialog(Activity activity, String host, GameMode mode)
    {
        this.activity = activity;
        this.host = host;
        processingMessage = activity.getString(R.string.processing);
        showForm();
        Analytics.register(this);
    }

    /**
     * Records the host as the current server address before connecting, and opens GameActivity
     * once Analytics answers.
     */
    private void joinServer(String host, int port)
    {
        AppController.serverAddress = host;
        Analytics.connectTo(host, port);
        Analytics.waitForResponse(activity, this::startGameActivity);
    }

    /**
     * Used as a Handler.Callback; returning false reports the message as not consumed.
     */
    private boolean startGameActivity(Message message)
    {
        Intent i = new Intent(activity, GameActivity.class);
        activity.startActivity(i);
        return false;
    }

    /**
     * Appends one row per parameter to the container; it does not clear rows that are already
     * there.
     */
    private void refreshConfigs()
    {
        populateConfigs(configsContainer);
    }

    /**
     * The bar stays visible until populateConfigs or onError hides it.
     */
    private void showProgressBar()
    {
        View v = configsContainer.findViewById(R.id.progress_bar);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a "value" array of objects; a missing field falls back to name "name", min, max and
     * defVal 0, isFloat true, and empty desc and locname. A missing array throws JSONException,
     * which is printed, and no rows are added.
     */
    private void parseConfigs(JSONObject config)
    {
        try
        {
            ArrayList<ConfigParam> currentParams = new ArrayList<>();
            JSONArray vals = config.getJSONArray("value");
            for (int i = 0; i < vals.length(); ++i)
            {
                JSONObject val = (JSONObject) vals.get(i);
                ConfigParam param = new ConfigParam(
                        val.optString("name", "name"),
                        (float) val.optDouble("min", 0),
                        (float) val.optDouble("max", 0),
                        (float) val.optDouble("defVal", 0),
                        val.optBoolean("isFloat", true),
                        val.optString("desc", ""),
                        val.optString("locname", ""));
                currentParams.add(param);
            }

            // A later list is ignored while configs holds entries, so slider values the user
            // already changed are kept.
            if (configs.size() == 0)
            {
                configs.addAll(currentParams);
            }

            if (configs != null)
            {
                // Runs on the socket thread, so the view work is posted to the UI thread.
                activity.runOnUiThread(this::refreshConfigs);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps progress 0..100 linearly onto min..max. For example, with min 0, max 50 and progress
     * 30, coeff is 0.5 and the value is 15, shown as "15.0" or "15" depending on isFloat.
     */
    private void setupSeekBar(SeekBar seekBar, TextView text, float min, float max, float defaultValue, boolean isFloat, ConfigParam param)
    {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                float coeff = Math.abs((max - min) / 100);
                float val = (min + progress * coeff);
                String stringVal = isFloat ? valueFormat.format(val) : String.valueOf(Math.round(val));
                param.currentValue = stringVal;
                text.setText(stringVal);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
        float coeff = Math.abs((max - min) / 100);
        // Reverses the mapping from the stored text, with ',' read as '.', so "15.0" with min 0
        // and max 50 gives progress (15 - 0) / 0.5 = 30.
        int progress = Math.round((Float.parseFloat(param.currentValue.replace(",", ".")) - min) / coeff);
        // SeekBar notifies only when the progress actually changes, so the listener is called here
        // to fill in the label and currentValue even when the progress stays 0.
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, seekBar.getProgress(), false);
    }

    /**
     * Each row's info icon opens help for its own parameter, and the container's progress bar is
     * hidden after all rows are added.
     */
    private void populateConfigs(LinearLayout view)
    {
        for (ConfigParam param : configs)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View item_root = inflater.inflate(R.layout.custom_server_config_item, null);
            TextView title = (TextView) item_root.findViewById(R.id.tv_config_name);
            SeekBar seekBar = (SeekBar) item_root.findViewById(R.id.seekbar);
            TextView seekBarValue = (TextView) item_root.findViewById(R.id.text);
            ImageView descriptionImg = (ImageView) item_root.findViewById(R.id.iv_description);
            descriptionImg.setOnClickListener((e) -> showConfigHelp(param, e));

            title.setText(param.getDisplayName());
            setupSeekBar(seekBar, seekBarValue, param.min, param.max, param.defaultValue, param.isFloat, param);
            view.addView(item_root);
        }

        configsContainer.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Formats the default value the same way the slider shows values, so an integer parameter with
     * default 4 shows "4".
     */
    private void showConfigHelp(ConfigParam param, View e)
    {
        String stringVal = param.isFloat ? valueFormat.format(param.defaultValue) : String.valueOf(Math.round(param.defaultValue));
        String defaultText = activity.getResources().getString(R.string.default_title);

        Toaster.showInfo(param.getDisplayName() + ":\n" + param.description +
                "\n" + defaultText + " " + stringVal);

    }

    /**
     * Shows a dialog that can't be cancelled, holding the centred custom_server_desc text under
     * the custom_server title.
     */
    @Override
    public void reset()
    {
        String contents = activity.getString(R.string.custom_server_desc);
        TextView tv = new TextView(activity);
        tv.setText(contents);
        tv.setGravity(Gravity.CENTER);

        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setCancelable(false);
        dialog.setTitleText(activity.getString(R.string.custom_server));
        dialog.setCustomView(tv);
        dialog.show();

    }

    /**
     * Serves two roles: loading parameters (showProgressOnOpen false) and creating the server
     * (true). The library calls these callbacks off the UI thread.
     */
    private class ConfigSocket extends org.java_websocket.client.WebSocketClient
    {
        private boolean showProgressOnOpen = true;

        public ConfigSocket(URI serverURI, Draft draft, Map<String, String> additionalHeaders, int connectTimeout,
                            boolean showProgressOnOpen)
        {
            super(serverURI, draft, additionalHeaders, connectTimeout);
            this.showProgressOnOpen = showProgressOnOpen;
        }

        @Override
        public void onError(Exception ex)
        {
            System.out.println(ex.getMessage());
            // An unreachable host or a failed connection ends this socket's wait, and the user is told.
            activity.runOnUiThread(() -> {
                // Only the creation socket shows the processing dialog, so only it dismisses one,
                // and that dismissal also closes the socket.
                if (showProgressOnOpen && progressDialog != null)
                    progressDialog.dismiss();
                configsContainer.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            });
            Toaster.show(R.string.cant_connect, Toaster.ERROR);
        }

        /**
         * Joins the given "host:port" after the usual delay, with the port it names.
         */
        private boolean handleRetry(String ip, Message msg)
        {
            joinDelayed(ip.substring(0, ip.lastIndexOf(':')), Integer.parseInt(ip.substring(ip.lastIndexOf(':') + 1)));

            return false;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata)
        {
            // Only the creation socket shows the processing dialog, which the user can dismiss to
            // close the connection.
            if (showProgressOnOpen)
                showProgress();
        }

        @Override
        public void onMessage(String message)
        {
            try
            {
                JSONObject json = new JSONObject(message);
                int type = json.optInt("type", 0);
                String value = json.optString("value", "");
                // Type 1 is ignored, type 2 carries a "host:port" value for the retry dialog, type
                // 3 shows the value as a toast, type 4 carries the parameter list, and any other
                // type shows a generic toast.
                switch (type)
                {
                    case 1:
                        break;
                    case 2:
                        DialogHelper.showCustomServerDialog(activity, progressDialog, value, (e) -> handleRetry(value,e));
                        break;
                    case 3:
                        Toaster.show(value, 2);
                        break;
                    case 4:
                        parseConfigs(json);
                        break;
                    default:
                        Toaster.show("Unknown message type", 2);
                        break;
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }


        }

        @Override
        public void onClose(int code, String reason, boolean remote)
        {

        }
    }

    private void showProgress()
    {
        // Called from the socket thread, so the dialog is created on the UI thread.
        activity.runOnUiThread(this::showProcessingDialog);
    }

    /**
     * Uses a main-looper Handler, so joinServer runs on the UI thread 2000 ms later.
     */
    private void joinDelayed(String host, int port)
    {
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(() -> joinServer(host, port), 2 * 1000);
    }

    /**
     * Every setting travels as a handshake header of the WebSocket. The admin id is sent as its
     * hashCode, and the name is sent only when it is non-empty.
     */
    private void createServer(int mode, int bots, int minions, int mapType, String name)
    {
        Map<String, String> params = new HashMap<>();
        params.put("v", String.valueOf(Analytics.getProtocolVersion()));
        params.put("s", "aRegs_ms");
        params.put("pl", String.valueOf(Platform.ANDROID.getId()));
        params.put("gm_id", String.valueOf(mode));
        params.put("bots", String.valueOf(bots));
        params.put("minions", String.valueOf(minions));
        params.put("ts_cap", String.valueOf(mapType));
        params.put("admin_aid", String.valueOf(Analytics.getAdminId().hashCode()));

        if (!name.isEmpty())
        {
            params.put("sname", name);
        }

        // For FFA, each parameter goes out under its lowercased name with the slider's text, for
        // example "speed" -> "15.0".
        if (mode == GameMode.FFA.getId())
        {
            for (ConfigParam config : configs)
            {
                params.put(config.name.toLowerCase(), config.currentValue);
            }
        }

        try
        {
            // The 1000 ms connect timeout ends in onError if the host can't be reached; the socket
            // is kept so dismissing the progress dialog can close it.
            socket = new ConfigSocket(new URI("ws://" + host), new org.java_websocket.drafts.Draft_6455(), params, 1000, true);
            socket.connect();
        } catch (URISyntaxException e)
        {
            Toaster.showError("Invalid IP", 2);
        }
    }

    /**
     * Opens a separate socket that asks for parameters with "configs" set to "1" and the app's
     * locale string. A type-4 reply on it fills the rows through parseConfigs.
     */
    public void loadConfigs()
    {
        try
        {
            Map<String, String> params = new HashMap<>();
            params.put("configs", "1");
            params.put("lc", AppController.getAppContext().getString(R.string.locale));

            ConfigSocket configSocket = new ConfigSocket(new URI("ws://" + host), new org.java_websocket.drafts.Draft_6455(), params, 1000, false);
            configSocket.connect();

            activity.runOnUiThread(this::showProgressBar);
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on any dismissal, whether by the user or from onError.
     */
    private void onProgressDismissed(DialogInterface dialogInterface)
    {
        if (socket != null)
        {
            socket.close();
        }
    }

    private void showProcessingDialog()
    {
        // Each call makes a new dialog and replaces the reference, so only the latest one is
        // tracked.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOnDismissListener(this::onProgressDismissed);
        progressDialog.setMessage(processingMessage);
        progressDialog.show();
    }

    private void showForm()
    {
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.custom_server_params, null);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        Spinner nxnSpinner = (Spinner) view.findViewById(R.id.nxn_spinner);
        CheckBox botsCheckbox = (CheckBox) view.findViewById(R.id.ch_bots);
        EditText botsCount = (EditText) view.findViewById(R.id.et_bots);
        CheckBox minionCheckbox = (CheckBox) view.findViewById(R.id.ch_minions);
        EditText minionCount = (EditText) view.findViewById(R.id.et_minions);
        CheckBox publicCheckbox = (CheckBox) view.findViewById(R.id.ch_public);
        EditText publicName = (EditText) view.findViewById(R.id.et_public);


        ArrayList<String> gamemodeNames = GameMode.selectableNames();
        ArrayAdapter<String> adp = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, gamemodeNames);
        Analytics.styleAdapter(adp, activity);
        spinner.setAdapter(adp);
        spinner.setGravity(Gravity.CENTER);
        spinner.setPadding(30, 0, 30, 0);

        String[] nxnArr = {"1v1", "2v2", "3v3", "4v4", "5v5"};
        ArrayAdapter<String> nxnAdp = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, nxnArr);
        Analytics.styleAdapter(nxnAdp, activity);
        nxnSpinner.setAdapter(nxnAdp);
        nxnSpinner.setGravity(Gravity.CENTER);
        nxnSpinner.setPadding(30, 0, 30, 0);

        botsCheckbox.setOnCheckedChangeListener((e, ch) -> botsCount.setVisibility(ch ? View.VISIBLE : View.GONE));
        minionCheckbox.setOnCheckedChangeListener((e, ch) -> minionCount.setVisibility(ch ? View.VISIBLE : View.GONE));
        publicCheckbox.setOnCheckedChangeListener((e, ch) -> publicName.setVisibility(ch ? View.VISIBLE : View.GONE));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // The mode is taken by position in GameMode.values(), while FFA below is
                // recognised by comparing the shown text with GameMode.FFA.toString().
                GameMode mode = GameMode.values()[position];
                if (mode == GameMode.TS2v2)
                {
                    // Team size is asked only for TS2v2, where applyForm turns it into the map
                    // type.
                    nxnSpinner.setVisibility(View.VISIBLE);
                } else
                {
                    nxnSpinner.setVisibility(View.GONE);
                }

                configsWrapper.setVisibility(((TextView) selectedItemView).getText().toString().equals(GameMode.FFA.toString()) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }

        });

        // These must be set before loadConfigs and before a spinner selection fires, because
        // showProgressBar, populateConfigs and onItemSelected use them.
        this.configsContainer = (LinearLayout) view.findViewById(R.id.ll_configs_container);
        this.configsWrapper = view.findViewById(R.id.ll_configs_container_wrapper);


        loadConfigs();

        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setTitleText(activity.getString(R.string.custom_server));
        dialog.setCustomView(view);
        dialog.setConfirmButton(activity.getString(R.string.create),
                new BetDialogListener(this, spinner, nxnSpinner, botsCheckbox, minionCheckbox, publicCheckbox, botsCount, minionCount, publicName));
        dialog.setCancelButton(R.string.cancel, null);
        dialog.show();

        // Restoring after the listeners are set lets setChecked show or hide the count and name
        // fields to match.
        spinner.setSelection(lastModeIndex, false);
        nxnSpinner.setSelection(lastNxnIndex, false);
        botsCheckbox.setChecked(lastBotsChecked);
        botsCount.setText(String.valueOf(lastBotsCount));
        minionCheckbox.setChecked(lastMinionsChecked);
        publicCheckbox.setChecked(lastPublicChecked);
        publicName.setText(lastPublicName);
        minionCount.setText(String.valueOf(lastMinionsCount));
    }

    /**
     * The selections are saved before validation, so even a rejected submit is remembered. An
     * empty or non-numeric count blocks submission even when its checkbox is off, and the dialog
     * stays open.
     */
    private void applyForm(Spinner spinner, Spinner nxnSpinner, CheckBox botsCheckbox, CheckBox minionCheckbox, CheckBox publicCheckbox, EditText botsCount, EditText minionCount, EditText publicName, SweetAlertDialog dialog)
    {
        lastModeIndex = spinner.getSelectedItemPosition();
        lastNxnIndex = nxnSpinner.getSelectedItemPosition();
        lastBotsChecked = botsCheckbox.isChecked();
        lastMinionsChecked = minionCheckbox.isChecked();
        lastPublicChecked = publicCheckbox.isChecked();

        try
        {
            lastBotsCount = Integer.parseInt(botsCount.getText().toString());
            lastMinionsCount = Integer.parseInt(minionCount.getText().toString());
            lastPublicName = publicName.getText().toString();
        } catch (NumberFormatException e)
        {
            Toaster.showResource(R.string.error);
            return;
        }

        // Minimum length 4 applies only when the server is public.
        if (publicCheckbox.isChecked() && lastPublicName.length() < 4)
        {
            Toaster.show(activity.getString(R.string.too_short_name), 2);
            return;
        }

        int mode = GameMode.values()[lastModeIndex].getId();
        // TS2v2 sends the team size, so "3v3" at index 2 gives 3; other modes send 0. Unchecked
        // bots or minions send 0.
        int mapType = mode == GameMode.TS2v2.getId() ? lastNxnIndex + 1 : 0;
        int bots = lastBotsChecked ? lastBotsCount : 0;
        int minions = lastMinionsChecked ? lastMinionsCount : 0;

        dialog.dismiss();

        createServer(mode, bots, minions, mapType, publicCheckbox.isChecked() ? lastPublicName : "");
    }

    /**
     * Public wrapper that lets code outside this class run applyForm with the form's views and
     * dialog.
     */
    public void submit(Spinner spinner, Spinner nxnSpinner, CheckBox botsCheckbox, CheckBox minionCheckbox, CheckBox publicCheckbox, EditText botsCount, EditText minionCount, EditText publicName, SweetAlertDialog dialog)
    {
        applyForm(spinner, nxnSpinner, botsCheckbox, minionCheckbox, publicCheckbox, botsCount, minionCount, publicName, dialog);
    }

    /**
     * One tunable server parameter. currentValue holds the slider's formatted text and starts as
     * String.valueOf(defaultValue), so 5f gives "5.0".
     */
    static class ConfigParam
    {
        String currentValue;
        String name;
        float min;
        float max;
        float defaultValue;
        boolean isFloat;
        String description;
        String localName;

        public ConfigParam(String name, float min, float max, float defaultValue, boolean isFloat, String description, String localName)
        {
            this.name = name;
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
            this.currentValue = String.valueOf(defaultValue);
            this.isFloat = isFloat;
            this.description = description;
            this.localName = localName;
        }

        public String getDisplayName()
        {
            // Falls back to the raw name when no localized name was sent.
            return localName.isEmpty() ? name : localName;
        }

    }
}
