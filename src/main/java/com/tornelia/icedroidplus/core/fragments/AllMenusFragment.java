/*
 * Loads every menu card for the current guest from the service on a background thread and shows
 * them in a list. The request body carries the guest id, the language id and the device id. It is
 * posted to the GetAllMenuCards endpoint, and a successful response is parsed into AllMenu
 * objects. The adapter is attached and the progress bar hidden only after a successful response.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.AllMenusAdapter;
import com.tornelia.icedroidplus.core.domain.AllMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.List;

public class AllMenusFragment extends BaseIceFragment {
  public static final String TAG = "AllMenusFragment";
  private ListView sections;
  private ProgressBar progress;
  private List<AllMenu> menus;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, R.layout.all_menus_layout);

    return this.view;
  }

  @Override
  public void loadFragment() {
    sections = view.findViewById(R.id.allmenu_sections);
    progress = view.findViewById(R.id.allmenu_progress);

    // Uses the thread pool executor so this request runs in parallel rather than queued behind
    // other AsyncTasks on the serial executor.
    new AsyncTask<Object, Object, List<AllMenu>>() {
      @Override
      protected List<AllMenu> doInBackground(Object[] objects) {
        JSONBuilder params = new JSONBuilder();
        params.addField("guestId", GuestUserInfo.getInstance().guestUserId);
        params.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
        params.addField("device", GlobalSettings.getInstance().deviceId);

        ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "IceService.asmx/GetAllMenuCards", params.toString());

        if(response.success()) {
          // The parsed list is also stored in the menus field, and this assignment happens on the
          // background thread.
          menus = AllMenu.parseJsonList(response.mResponse);

          return menus;
        } else
          return null;
      }

      @Override
      protected void onPostExecute(List<AllMenu> menus) {
        // A null result means the request failed: no adapter is attached and the progress bar
        // stays visible.
        if(menus != null) {
          // Guards against a fragment that was detached while the request was running.
          if(getActivity() != null) {
            // Passes the fragment's changeFragmentListener through to the adapter together with
            // the parsed menus.
            sections.setAdapter(new AllMenusAdapter(getActivity(), menus, changeFragmentListener));

            progress.setVisibility(View.GONE);
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void setIceDescriptions() {

  }

  @Override
  public String getIdentifierTag() {
    return TAG;
  }
}
