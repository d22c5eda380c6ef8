/*
 * Shows a country picker. NationCodeViewModel loads the nation list, which fills an adapter-backed
 * list with a letter side bar for jumping through it. Tapping an item posts a NationSelectedEvent
 * with the chosen entity and the "type" extra, then closes the screen; LoginActivity receives that
 * event to update its dial code. The observer is attached before loadNations is called, so the
 * loaded state reaches it.
 */
package net.prilevel.app.ui.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.adapter.NationAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import events.NationSelectedEvent;

import listener.ItemClickListener;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.entry.NationInfoEntity;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.SideIndexBar;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.live.room.NationCodeViewModel;

public class NationCodeActivity extends BaseActivity implements ItemClickListener {

  @BindView(R.id.rv) CommRecyclerView mRecyclerView;
  @BindView(R.id.side_bar) SideIndexBar sideBar;
  @BindView(R.id.dialog) TextView dialog;
  private NationAdapter adapter;
  private NationCodeViewModel viewModel;
  private List<NationInfoEntity> nationList;
  /**
   * Read from the "type" extra and stays 0 when the extra or the bundle is missing. It is echoed
   * unchanged in the posted event.
   */
  private int type;

  /**
   * The event is posted before finish, so subscribers get the selection while this screen closes.
   */
  public void selectNation(NationInfoEntity entity) {
    EventBus.getDefault().post(new NationSelectedEvent(entity, type));
    finish();
  }

  @OnClick(R.id.back) public void back() {
    finish();
  }

  @Override public void initData() {

  }

  @Override protected int createLayout() {
    return R.layout.nation_code_activity;
  }

  @Override public void initStatusBar() {

  }

  @Override public void initViews() {
    viewModel = ViewModelProviders.of(this).get(NationCodeViewModel.class);

    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        type = bundle.getInt("type");
      }
    }
    // The side bar shows the touched letter in this TextView.
    sideBar.setTextDialog(dialog);
    adapter = new NationAdapter(this);
    adapter.setItemClickListener(this);
    mRecyclerView.setAdapter(adapter);
    mRecyclerView.loadStart();
    sideBar.setOnLetterChangedListener(new SideIndexBar.OnLetterChangedListener() {
      @Override public void onChanged(String s, int position) {
        //该字母首次出现的位置
        int firstPosition = adapter.getPositionForLetter((s.charAt(0)));
        if (firstPosition != -1) {
          mRecyclerView.scrollToPositionOffset(firstPosition + 1);
        }
      }
    });

    // start to subscribe to data
    viewModel.getState().observe(this, new Observer<NationCodeViewModel.State>() {
      @Override public void onChanged(NationCodeViewModel.State state) {
        // An error takes precedence, so a state holding both an error and nations only shows the
        // toast.
        if (state.getError() != null) {
          showToast(state.getError());
        } else if (state.getNations() != null) {
          nationList = state.getNations();
          mRecyclerView.loadSuccess(state.getNations());
          adapter.setData(state.getNations());
        }
      }
    });
    viewModel.loadNations();
  }

  @Override public void onItemClick(int position) {
    if (adapter != null) {
      // The adapter's items are cast to NationInfoEntity, so the adapter must hold only that type.
      NationInfoEntity entity = (NationInfoEntity) adapter.getItem(position);
      selectNation(entity);
    }
  }
}
