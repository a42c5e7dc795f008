/*
 * Shows the supplied language packages as a list in a dialog attached to a given view's window,
 * sized and placed from the screen metrics, and switches the input method's language when a row is
 * tapped. The constructor computes the geometry, builds the views, themes them from the current
 * skin, and registers a receiver that closes the dialog when the home key closes system dialogs;
 * showAt then attaches, shows and sizes the window. The receiver is unregistered on whichever
 * comes first of a dismissal or a home-key press, and unregisterHomeKeyReceiver tolerates being
 * called twice.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendalia.ime.latin.LatinIME;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;

import java.util.List;

public class LanguageSelectDialog {

    private Context context;
    private View rootView;
    private View backView;
    private AlertDialog dialog;
    private ListView listView;
    private LangAdapter adapter;

    /**
     * Window position and size in pixels, fixed by the constructor and applied in showAt.
     */
    private int x, y, height, width, maxHeight;
    private HomeKeyReceiver receiver;

    public LanguageSelectDialog(Context context, List<LanguagePackageRecord> langsList,
                                final LatinIME ime, int bottomOffset) {
        this.context = context;

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;

        // Worked example on a 1080x1920 screen with density 3 and four languages: width is 792,
        // maxHeight 1440, and height 53*3*5 + 3*4 = 807, that is 53 dp for each language plus one
        // extra row, and 1 dp per language.
        width = 11 * screenWidth / 15;
        maxHeight = 3 * screenHeight / 4;
        height = (int) (53 * density * (langsList.size() + 1) + 1 * density * langsList.size());
        // Long lists are capped at three quarters of the screen height.
        height = height >= maxHeight ? maxHeight : height;

        x = 0;
        // A zero offset falls back to 110 pixels.
        if (bottomOffset == 0) {
            bottomOffset = 110;
        }
        // bottomOffset * 5/4 is evaluated left to right in integers: 110 gives 550/4 = 137, so the
        // example yields y = (960 - 403) - 137 = 420.
        y = (screenHeight / 2 - height / 2) - (bottomOffset * 5/4);

        try {
            rootView = LayoutInflater.from(context).inflate(R.layout.lang_select_dialog, null);
            applyTheme();

            dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(true);
            // Dismissal by any route, touching outside included, unregisters the home-key
            // receiver.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    unregisterHomeKeyReceiver();
                }
            });
            backView = rootView.findViewById(R.id.dialog_back_view);
            listView = (ListView) rootView.findViewById(R.id.select_container);
            adapter = new LangAdapter(context, langsList);
            listView.setAdapter(adapter);

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    MainActivity.start(LanguageSelectDialog.this.context, 2);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes langsList directly, because the adapter shows
                    // the list in its own order.
                    dialog.dismiss();
                    LanguageManager.getInstance().switchLanguage(ime, adapter.getLangItem(position));
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the try block, so the receiver is active even if building the views
        // failed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new HomeKeyReceiver();
        AppUtils.registerReceiver(context, receiver, filter);
    }

    /**
     * Nulling receiver after unregistering means whichever of the dismiss listener and the
     * home-key handler runs second finds nothing to do.
     */
    private void unregisterHomeKeyReceiver() {
        if (receiver != null) {
            AppUtils.unregisterReceiver(context, receiver);
            receiver = null;
        }
    }

    /**
     * Binds the dialog window to the window token of the given view.
     */
    public static void attachDialogToView(AlertDialog dialog, View v) {
        // Without a window token nothing is changed and the dialog keeps its default window
        // settings.
        IBinder token = v.getWindowToken();
        if (token != null) {
            Window w = dialog.getWindow();
            w.setDimAmount(0);//设置阴影
            WindowManager.LayoutParams lp =
                    w.getAttributes();
            lp.token = token;
            // The view's token together with this window type ties the dialog window to the window
            // that holds v.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            w.setAttributes(lp);

            // On a focusable window this flag lets it sit over the input method without taking
            // input-method focus.
            w.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void applyTheme() {
        SkinPackage skin = SkinManager.getInstance().getCurrentSkin();

        // The background falls through three choices: the dialog color unless it is pure black or
        // white, then the key text color under the same test, then the menu bar color. Example:
        // with a black dialog color and key text 0xFF336699, alpha becomes 255/10*9 = 225, with
        // the same red, green and blue.
        if (skin.keyboardDialogBkColor != Color.BLACK && skin.keyboardDialogBkColor != Color.WHITE) {
            rootView.setBackgroundColor(skin.keyboardDialogBkColor);
        } else if (skin.keyboardKeyTextColor != Color.BLACK && skin.keyboardKeyTextColor != Color.WHITE) {
            rootView.setBackgroundColor(Color.argb(Color.alpha(skin.keyboardKeyTextColor) / 10 * 9,
                    Color.red(skin.keyboardKeyTextColor), Color.green(skin.keyboardKeyTextColor), Color.blue(skin.keyboardKeyTextColor)));
        } else {
            rootView.setBackgroundColor(Color.argb(Color.alpha(skin.menuBarBkColor) / 10 * 9,
                    Color.red(skin.menuBarBkColor), Color.green(skin.menuBarBkColor), Color.blue(skin.menuBarBkColor)));
        }
    }

    public void showAt(View v) {
        // The token and window type must be set before show adds the window; size and position are
        // applied afterwards to the live window, and content goes in after show because
        // AlertDialog installs its own layout when first shown.
        attachDialogToView(dialog, v);
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(rootView);
    }

    /**
     * Shows each language's name with a selected or default icon. The current locale is read once,
     * when the adapter is built.
     */
    class LangAdapter extends BaseAdapter {

        private Context context;
        private List<LanguagePackageRecord> langItems;
        private String currentLocale;

        class ViewHolder {
            private TextView nameText;
            private ImageView stateIcon;
        }

        private LangAdapter(Context context, List<LanguagePackageRecord> langItems) {
            this.context = context;
            this.langItems = langItems;
            currentLocale = LanguageManager.getInstance().getCurrentSubtype().getLocale();
        }

        public LanguagePackageRecord getLangItem(int index) {
            return langItems.get(index);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return langItems == null ? 0 : langItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getLangItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored as their tag, avoiding repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_lang_select, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.lang_name);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.lang_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LanguagePackageRecord item = getLangItem(position);
            // A null item leaves a recycled row showing whatever it held before.
            if (item != null) {
                holder.nameText.setText(item.getName());
                // The match ignores case, so a record lang of "EN_us" matches a current locale of
                // "en_US".
                if (item.getLang().equalsIgnoreCase(currentLocale)) {
                    holder.stateIcon.setImageResource(R.drawable.lang_selected);
                } else {
                    holder.stateIcon.setImageResource(R.drawable.lang_default);
                }
            }

            return convertView;
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String homeKeyValue = "homekey";

        private HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                // Only the home-key reason closes the dialog; other reasons for closing system
                // dialogs are ignored.
                if (homeKeyValue.equals(reason)) {
                    dialog.dismiss();
                    unregisterHomeKeyReceiver();
                }
            }
        }
    }

}
