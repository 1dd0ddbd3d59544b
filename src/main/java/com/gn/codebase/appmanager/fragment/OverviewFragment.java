/*
 * Builds the app manager's home screen: four shortcut cards (uninstall, backup, APK manager, move
 * to SD) and a storage usage card with a pie chart. onCreate reads once whether the SD card is
 * mounted; onCreateView fills each card from the parallel resource arrays by its position and
 * wires its click through setupCardClick. onResume refreshes the SD card subtitle with the count
 * of apps installed on SD, recomputes the system, app and free storage shares, and restarts the
 * pie chart spin. The SD card only gets a click handler and a live count when it was mounted at
 * creation.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.codebase.appmanager.R;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.ExternalStorage;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.customview.PieChart;

import java.util.ArrayList;

public class OverviewFragment extends Fragment {

    /**
     * The four arrays are parallel and indexed by card position in onCreateView: 0 uninstall, 1
     * backup, 2 APK manager, 3 SD; reordering one requires reordering all and the card list.
     */
    private static int[] cardTitleIds = {
            R.string.card_row_uninstall_primary,
            R.string.card_row_app_backup,
            R.string.card_row_apk_primary,
            R.string.card_row_sd_primary
    },
            cardSubtitleIds = {
                    R.string.card_row_uninstall_secondary,
                    R.string.card_row_app_backup_secondary,
                    R.string.card_row_apk_secondary,
                    R.string.card_row_sd_secondary
            },
            cardIconColorIds = {
                    R.color.card_row_icon_color_uninstall,
                    R.color.card_row_icon_color_backup,
                    R.color.card_row_icon_color_apk,
                    R.color.card_row_icon_color_sd
            },
            cardIconIds = {
                    R.drawable.ic_uninstall,
                    R.drawable.ic_backup,
                    R.drawable.ic_install,
                    R.drawable.ic_sd
            };

    private CardView sdCardCard;
    private LinearLayout storageUsageLayout;
    private TextView systemUsageText, appUsageText, freeUsageText;
    private PieChart usagePieChart;

    private boolean sdCardMounted = false;

    public OverviewFragment() {
        // Required empty public constructor
    }

    public static OverviewFragment newInstance() {
        return new OverviewFragment();
    }

    /**
     * The uninstall card opens AppUninstallActivity; the other three open ContainerActivity with
     * EXTRA_KEY_FRAGMENT 0, 1 or 2 to pick its page. Any other card id returns without a click
     * handler. The intent is built once and reused on every click.
     */
    private void setupCardClick(final CardView card) {
        final Intent intent = new Intent();

        if (card.getId() == R.id.app_uninstall) {
            intent.setClass(getActivity(), AppUninstallActivity.class);
        } else {
            int fragID = 0;
            if (card.getId() == R.id.app_backup) {
                intent.setClass(getActivity(), ContainerActivity.class);
                fragID = 0;
            } else if (card.getId() == R.id.apk_manager) {
                intent.setClass(getActivity(), ContainerActivity.class);
                fragID = 1;
            } else if (card.getId() == R.id.move_to_sd) {
                intent.setClass(getActivity(), ContainerActivity.class);
                fragID = 2;
            } else {
                return;
            }
            intent.putExtra("EXTRA_KEY_FRAGMENT", fragID);
        }
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the new screen with a slide-in and scale-out animation.
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                        R.anim.slide_right_in,
                        R.anim.scale_out);
                ActivityCompat.startActivity(getActivity(), intent, compat.toBundle());
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read only here, so a card mounted or unmounted while the fragment lives keeps its state
        // until the fragment is recreated.
        sdCardMounted = ExternalStorage.getInstance(getActivity()).isSdCardMounted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);

        ArrayList<CardView> cardList = new ArrayList<>();
        cardList.add(view.findViewById(R.id.app_uninstall));
        cardList.add(view.findViewById(R.id.app_backup));
        cardList.add(view.findViewById(R.id.apk_manager));
        sdCardCard = view.findViewById(R.id.move_to_sd);
        cardList.add(sdCardCard);

        for (int i = 0; i < cardList.size(); i++) {
            CardView card = cardList.get(i);
            View iv_bg = card.findViewById(R.id.card_row_icon_bg);
            ImageView iv = card.findViewById(R.id.card_row_icon);
            TextView tv_primary = card.findViewById(R.id.card_row_primary);
            TextView tv_secondary = card.findViewById(R.id.card_row_secondary);

            iv.setImageResource(cardIconIds[i]);
            iv_bg.setBackgroundResource(cardIconColorIds[i]);
            tv_primary.setText(getString(cardTitleIds[i]));

            // Index 3 is the SD card; when it is not mounted it shows the not-mounted text and
            // gets no click handler, so tapping it does nothing.
            if (i == 3) {
                if (!sdCardMounted) {
                    tv_secondary.setText(getString(R.string.card_row_sd_not_mounted));
                } else {
                    tv_secondary.setText(getString(cardSubtitleIds[i]));
                    setupCardClick(card);
                }
            } else {
                tv_secondary.setText(getString(cardSubtitleIds[i]));
                setupCardClick(card);
            }
        }

        storageUsageLayout = view.findViewById(R.id.storage_usage);
        // The storage card reuses the card row id for its title, and has three coloured lines in
        // place of one subtitle.
        TextView tvUsageTitle = storageUsageLayout.findViewById(R.id.card_row_primary);
        tvUsageTitle.setText(R.string.card_row_storage);
        systemUsageText = storageUsageLayout.findViewById(R.id.card_row_secondary_system);
        appUsageText = storageUsageLayout.findViewById(R.id.card_row_secondary_app);
        freeUsageText = storageUsageLayout.findViewById(R.id.card_row_secondary_free);
        systemUsageText.setTextColor(getResources().getColor(R.color.storage_usaget_colour_system));
        appUsageText.setTextColor(getResources().getColor(R.color.storage_usaget_colour_app));
        freeUsageText.setTextColor(getResources().getColor(R.color.storage_usaget_colour_free));

        usagePieChart = storageUsageLayout.findViewById(R.id.usage_pie_chart);

        return view;
    }

    @Override
    public void onPause() {
        // Stops the pie chart animation while the screen is hidden; onResume starts a fresh spin.
        usagePieChart.clearAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (sdCardMounted) {
            String[] projection = new String[]{
                    "_id"
            };
            // Counts rows of the app table whose install location is 1; only the count is used, so
            // only _id is projected.
            String selection = "install_location=1";
            TextView desc = sdCardCard.findViewById(R.id.card_row_secondary);

            //query db
            Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getKeyValueStore().getString("CONTENT_URI_KEY_APP")),
                    projection,
                    selection,
                    null,
                    null
            );
            int number = cursor.getCount();
            cursor.close();
            String numOfApps;
            // Picks the wording by count: 0 uses the "no apps" string, 1 the singular, more than 1
            // the plural, with the number prefixed; the subtitle is appended after it.
            if (number > 1) {
                numOfApps = number + getString(R.string.card_row_sd_apps);
            } else if (number == 1) {
                numOfApps = number + getString(R.string.card_row_sd_app);
            } else {
                numOfApps = getString(R.string.card_row_sd_no);
            }

            desc.setText(numOfApps + getString(cardSubtitleIds[3]));
        }

        //setup pie chart
        long systemBytes, appBytes, freeBytes, total;
        float systemPercent, appPercent, freePercent;
        systemBytes = ExternalStorage.getInstance(getActivity()).getRootTotalBytes();
        appBytes = ExternalStorage.getInstance(getActivity()).getDataUsedBytes();
        freeBytes = ExternalStorage.getInstance(getActivity()).getDataFreeBytes();
        total = systemBytes + appBytes + freeBytes;
        // The zero check avoids dividing by zero. For 8 GB system, 4 GB app and 20 GB free, total
        // is 32 GB, giving 25%, 12.5% and a remainder of 62.5%. With total 0 both are 0 and free
        // becomes 100.
        systemPercent = (total == 0) ? 0.0F : systemBytes * 100.0F / total;
        appPercent = (total == 0) ? 0.0F : appBytes * 100.0F / total;
        // Taken as the remainder so the three shares add up to 100 for the chart.
        freePercent = 100.0F - systemPercent - appPercent;
        // Each line fills the same format with a label, the human-readable size and the
        // percentage.
        systemUsageText.setText(String.format(getString(R.string.usage_description),
                getString(R.string.usage_system),
                FileSizeFormatter.formatSize(systemBytes),
                systemPercent
        ));
        appUsageText.setText(getString(R.string.usage_description,
                getString(R.string.usage_app),
                FileSizeFormatter.formatSize(appBytes),
                appPercent
        ));
        freeUsageText.setText(getString(R.string.usage_description,
                getString(R.string.usage_free),
                FileSizeFormatter.formatSize(freeBytes),
                freePercent
        ));
        // Slice order and colour order match the three text lines above.
        usagePieChart.setData(new float[]{systemPercent, appPercent, freePercent},
                new int[]{getResources().getColor(R.color.storage_usaget_colour_system),
                        getResources().getColor(R.color.storage_usaget_colour_app),
                        getResources().getColor(R.color.storage_usaget_colour_free)});

        // Resets the angle so each resume spins from the same start; the spin begins 100 ms later,
        // posted to the chart.
        usagePieChart.setAngle(0);
        usagePieChart.postDelayed(new Runnable() {
            @Override
            public void run() {
                usagePieChart.startSpin();
            }
        }, 100);
    }
}
