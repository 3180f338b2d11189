/*
 * Shows the replies to the user's comments and lets the user reply to, report, delete or open the
 * original of a chosen reply. Tapping a row opens an option dialog whose positions map to the
 * cases of onOptionSelected, while a row's reply button goes straight to case 0. Network work runs
 * in handleWorkerMessage: 17 sends a reply, 18 sends a report and 19 deletes. Their results come
 * back to handleUiMessage as messages 1, 2 and 3. selectedInfo is the shared state: each row tap
 * sets it, and the dialog handlers and the worker read it later.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.CommonDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommentReplyAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.request.CommentApi;
import com.zaltatro.game.request.CommentReplyDeleteRequest;
import com.zaltatro.game.request.CommentReplyListRequest;
import com.zaltatro.game.request.ReplyTask;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.entity.CommentReplyInfo;
import com.zaltatro.game.widgets.ReportDialog;
import com.zaltatro.game.widgets.emotion_input.EmotionInputPan;

import java.util.ArrayList;

public class CommentReplyFragment extends BaseListFragment<CommentReplyInfo> implements View.OnClickListener,
    EmotionInputPan.SendListener {
  /**
   * Inflated in initViews and handed to tipsLayout when the first load finds nothing; it is not
   * part of the fragment's own layout.
   */
  private View emptyView;
  private TextView emptyText;
  private Button goCircleButton;
  private ReportDialog reportDialog;

  /**
   * List position of the tapped row counting header rows, so setSelection scrolls to the right
   * row.
   */
  private int replyPosition;
  private EmotionInputPan inputPan;
  private View transitionView;
  /**
   * The reply the user last tapped. The reply, report, delete and view-original actions all act on
   * it, and the worker reads it when message 17 arrives, so it must be set before any of those
   * run.
   */
  private CommentReplyInfo selectedInfo;
  private ScrollView scrollView;

  public CommentReplyFragment() {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Views must be looked up before bindListeners attaches handlers to them.
    initViews(view);
    bindListeners();
  }

  private void initViews(View view) {
    inputPan = (EmotionInputPan) view.findViewById(R.id.game_layout_input_pan);
    transitionView = view.findViewById(R.id.game_view_transition);
    scrollView = (ScrollView) view.findViewById(R.id.game_sv_tipslayout);
    // The input pan and its transition view start hidden, and only the reply option shows them.
    inputPan.setVisibility(View.GONE);
    transitionView.setVisibility(View.GONE);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    emptyView = inflater.inflate(R.layout.game_empty_page_no_msg, null);
    emptyText = (TextView) emptyView.findViewById(R.id.game_tv_loading_wrong);
    goCircleButton = (Button) emptyView.findViewById(R.id.game_btn_go_circle);
    emptyText.setText("还没有人评论你");
  }

  private void bindListeners() {
    goCircleButton.setOnClickListener(this);
    // Touching the list closes the reply input; returning false lets the list still scroll and
    // handle the touch.
    listView.setOnTouchListener(new View.OnTouchListener() {
      {
        if (DebugConfig.enabled) {
          System.out.println(Hack.class);
        }
      }

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Nothing is hidden when the activity is null or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
          inputPan.hideEmotionPanel();
          inputPan.setVisibility(View.GONE);
          transitionView.setVisibility(View.GONE);
        }
        return false;
      }
    });

    // Send presses on the pan arrive in onSend.
    inputPan.setInputPanCallback(this);
  }

  /**
   * Lets a caller close the emotion panel; it does nothing before initViews has found the pan.
   */
  public void hideEmotionPanel() {
    if (inputPan != null) {
      inputPan.hideEmotionPanel();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.game_fragment_comment_reply;
  }

  @Override
  protected View createFooterView() {
    return null;
  }

  @Override
  protected BaseListAdapter<CommentReplyInfo> createAdapter() {
    CommentReplyAdapter adapter = new CommentReplyAdapter(getActivity(), listView);
    adapter.setReplyListener(new CommentReplyAdapter.OnReplyActionListener() {
      {
        if (DebugConfig.enabled) {
          System.out.println(Hack.class);
        }
      }

      @Override
      public void onReplyButtonClick(int position, CommentReplyInfo item) {
        if (getActivity() != null && !getActivity().isFinishing()) {
          selectedInfo = item;
          replyPosition = listView.getHeaderViewsCount() + position;
          listView.setSelection(replyPosition);
          onOptionSelected(0);
        }
      }

      @Override
      public void onReplyItemClick(final int position, CommentReplyInfo item) {
        // A row tap only selects the reply and opens the option dialog; the chosen option runs
        // later in onOptionSelected.
        selectedInfo = item;
        replyPosition = listView.getHeaderViewsCount() + position;
        listView.setSelection(replyPosition);
        showOptionDialog();
      }
    });
    
    return adapter;
  }

  @Override
  protected ArrayList<CommentReplyInfo> loadData() {
    CommentReplyListRequest request = new CommentReplyListRequest();
    // Passes getLoadingCount() and pageSize to the request; a null result, or one that is not
    // enabled, gives null.
    CommentReplyListRequest.ReplyListResult result = request.fetchReplies(getLoadingCount(), pageSize);
    if(result != null && result.getEnabled()) {
      return result.getReplyList();
    }
    
    return null;
  }
  
  @Override
  public void handleUiMessage(Message msg) {
    super.handleUiMessage(msg);

    switch (msg.what) {
      case 4100: {
        // Shows the custom empty page only when nothing has loaded yet, so an empty later page
        // leaves the rows already shown.
        if (getLoadingCount() == 0) {
          tipsLayout.setCustomView(emptyView);
          tipsLayout.showState(3);
        }
        break;
      }

      case 1: {
        // arg1 holds the status from the reply result built for message 17. Status 0 clears and
        // hides the input, status 1 re-enables the send button so the user can try again, and any
        // other value does nothing.
        switch (msg.arg1) {
          case 0: {
            showToast("回复成功");
            inputPan.clearCommentInput();
            inputPan.setVisibility(View.GONE);
            transitionView.setVisibility(View.GONE);
            
            break;
          }

          case 1: {
            showToast("歇一歇，先看看精彩评论");
            inputPan.enableSendButton();
            break;
          }
        }
        break;
      }

      case 2: {
        // The worker sends message 2 with no obj, so the generic failure text is shown; a text in
        // obj replaces it when present.
        if (msg.obj != null) {
          showToast(msg.obj.toString());
        } else {
          showToast("回复失败");
        }
        break;
      }
      
      case 4097:{
        scrollView.setVisibility(View.GONE);
        inputPan.setVisibility(View.GONE);
        transitionView.setVisibility(View.VISIBLE);
        
        break;
      }

      case 3:
        ToastUtil.postToast("删除成功");
        // obj is the same CommentReplyInfo that was posted with message 19, so List.remove(Object)
        // finds that row.
        if (msg.obj != null && adapter != null) {
          // This removes the row that was selected when the delete was requested.
          adapter.getItems().remove(msg.obj);
          adapter.notifyDataSetChanged();
        }
        break;
    }
  }

  @Override
  public void handleWorkerMessage(Message msg) {
    super.handleWorkerMessage(msg);

    switch (msg.what) {
      // Sends the text from onSend as a reply to selectedInfo, using 0 for both ids when nothing
      // is selected. An enabled result becomes UI message 1 with its status in arg1. A null or
      // disabled result, or any exception, becomes message 2.
      case 17: {
        try {
          CommentApi api = new CommentApi();
          String content = (String) msg.obj;
          CommentApi.CommentResult result = api.replyComment(selectedInfo != null ? selectedInfo.getCommentId() : 0, selectedInfo != null ? selectedInfo.getReplyId() : 0,  content);

          if (result != null && result.getEnabled()) {
            Message message = obtainMessage();
            message.what = 1;
            message.arg1 = result.getStatus();
            message.obj = result;
            sendMessage(message);
          } else {
            sendEmptyMessage(2);
          }
        } catch (Exception e) {
          sendEmptyMessage(2);
        }
        break;
      }

      // A report from the report dialog: arg1 is the content id and arg2 the reason. Success needs
      // both getEnabled() and getIndex() == 1; otherwise the result's title is shown, and an
      // exception is only printed.
      case 18: {
        int contentId = msg.arg1;
        int reason = msg.arg2;
        ReplyTask request = new ReplyTask();
        try {
          ListItemInfo out = request.sendReply(contentId, reason);
          if (out != null) {
            if (out.getEnabled() && out.getIndex() == 1) {
              ToastUtil.postToast("举报成功");
            } else {
              ToastUtil.postToast(out.getTitle());
            }
          } else {
            ToastUtil.postToast("举报失败");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }

      // arg1 is the reply id and obj the selected item. On success obj goes on in message 3 so the
      // UI thread can remove that same row. A failure only shows a toast and leaves the list as it
      // is.
      case 19:// 删除回复信息
        int resourceId = msg.arg1;
        CommentReplyDeleteRequest request = new CommentReplyDeleteRequest();
        try {
          ListItemInfo out = request.deleteReply(resourceId);
          if (out != null) {
            if (out.getEnabled() && out.getIndex() == 1) {
              Message message = obtainMessage();
              message.what = 3;
              message.obj = msg.obj;
              sendMessage(message);
            } else {
              ToastUtil.postToast("删除失败");
            }
          } else {
            ToastUtil.postToast("删除失败");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * Built on first use and reused afterwards, so its list and item listener are set up once.
   */
  private CommonDialog optionDialog;
  private void showOptionDialog() {
    if (optionDialog == null) {
      optionDialog = new CommonDialog(context);
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.game_common_listview_single, null);
      ListView listView = (ListView) view.findViewById(R.id.game_lv_list);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        {
          if (DebugConfig.enabled) {
            System.out.println(Hack.class);
          }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          onOptionSelected(position);
        }
      });
      
      // Order matters: each item's position is passed to onOptionSelected, so 0 reply, 1 report, 2
      // delete and 3 view original must match its cases.
      ArrayList<String> items = new ArrayList<String>();
      items.add("回复");
      items.add("举报");
      items.add("删除");
      items.add("查看原文");
      listView.setAdapter(new OptionAdapter(getActivity(), items));
      
      optionDialog.setNegativeHint("取消");
      optionDialog.setCancelable(false);
      optionDialog.setContentView(view);
    }
    
    optionDialog.show();
  }
  
  /**
   * Reached from the option dialog and, with 0, from the reply button; the dialog is dismissed
   * first when it exists.
   */
  private void onOptionSelected(int which) {
    if(optionDialog != null) {
      optionDialog.dismiss();
    }
    
    switch (which) {
      case 0: //回复
        // 输入框在点击回复时不隐藏，点击评论列表时隐藏
        inputPan.setVisibility(View.VISIBLE);
        inputPan.showEmotionPanel();
        transitionView.setVisibility(View.VISIBLE);
        if (selectedInfo != null) { // 设置输入面板的提示文字
          inputPan.setHint("回复" + selectedInfo.getNickname());
        }
        break;

      case 1:
        // A new report dialog is built for each report, for the selected reply id cast to int, or
        // for 0 when nothing is selected.
        reportDialog = new ReportDialog(context, selectedInfo != null ? (int) selectedInfo.getReplyId() : 0);
        reportDialog.setPositiveHint("举报");
        reportDialog.setNegativeHint("取消");
        reportDialog.setDialogListener(new DialogListener() {
          {
            if (DebugConfig.enabled) {
              System.out.println(Hack.class);
            }
          }

          @Override
          public void onOptionClick(DialogOption option) {
            // Index 0 is the positive action. The report goes to worker message 18 only when
            // isValidReport accepts the id and reason; otherwise the dialog stays open.
            if (option.getIndex() == 0) {
              int contentId = reportDialog.getContentId();
              int reason = reportDialog.getSelectedReason();
              if (reportDialog.isValidReport(contentId, reason)) {
                Message msg = obtainWorkerMessage();
                msg.what = 18;
                msg.arg1 = contentId;
                msg.arg2 = reason;
                postWorkerMessage(msg);
                reportDialog.dismiss();
              }
            }
          }

          @Override
          public void onNegativeClick() {
            reportDialog.dismiss();
          }
        });
        reportDialog.show();
        break;

      case 2:
        // Nothing is sent when no reply is selected.
        if(selectedInfo != null) {
          long replyId = selectedInfo.getReplyId();
          Message msg = obtainWorkerMessage();
          msg.what = 19;
          msg.arg1 = (int) replyId;
          msg.obj = selectedInfo;
          postWorkerMessage(msg);
        }
        break;
        
      case 3:
        if(selectedInfo != null) {
          // Class id 2 opens the detail with module index 1; any other class id opens it with 0.
          int moduleIndex = selectedInfo.getClassId() == 2 ? 1 : 0;
          Navigator.openCircleDetail(context, moduleIndex, selectedInfo.getCommentId(), 91);
        }
        break;
    }
  }
  
  /**
   * Adapter for the option dialog's plain text rows, each showing one string from items.
   */
  public class OptionAdapter extends BaseAdapter{
    Context context;
    ArrayList<String> items;
    
    public OptionAdapter(Context context, ArrayList<String> items){
      if (DebugConfig.enabled) {
        System.out.println(Hack.class);
      }
      this.items = items;
      this.context = context;
    }
    
    public String getItemText(int position){
      return items.get(position);
    }
    
    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if(convertView == null){
        convertView = LayoutInflater.from(context).inflate(R.layout.game_item_single_text, null);
      }
      
      TextView titleView = (TextView) convertView.findViewById(R.id.game_tv_title);
      titleView.setText(items.get(position));
      // Row views are recycled, so the divider's visibility is set in both branches and only the
      // last row hides it. With four items, only position 3 has no divider.
      if(position == (getCount() - 1)) {
        convertView.findViewById(R.id.game_view_divider).setVisibility(View.GONE);
      }else {
        convertView.findViewById(R.id.game_view_divider).setVisibility(View.VISIBLE);
      }
      
      return convertView;
    }
    
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.game_btn_go_circle:
        Navigator.openGameCenter(1, 101);
        break;
    }
  }
  
  @Override
  public void onSend(String text) {
    // The panel and transition view close before the checks, so they close even when nothing is
    // sent. No network or empty text stops with a toast; otherwise the text goes to worker message
    // 17.
    inputPan.hideEmotionPanel();
    transitionView.setVisibility(View.GONE);

    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
      showToast("请检查您的网络连接");
      return;
    }

    if (TextUtils.isEmpty(text)) {
      showToast("请输入回复内容~");
      return;
    }

    Message message = obtainWorkerMessage();
    message.what = 17;
    message.obj = text;
    postWorkerMessage(message);
  }
}
