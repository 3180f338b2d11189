/*
 * Binds a list that mixes two kinds of circle feed entries: ordinary posts with like and comment
 * counts and an optional attached game card, and game recommendation cards with a status button.
 * getView inflates a shared item layout and fills its ViewStub with one of two sub-layouts chosen
 * by item type. It caches the matching holder under a keyed view tag, then binds the author
 * header, the type-specific body and the bottom separator. Rows are tagged with a prefix plus the
 * app's file hash, so download callbacks from the HandlerDownloadListener registered in the
 * constructor can find the visible button and write its percent. That listener stays registered
 * until release() is called.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.H5PluginGameActivity;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.CircleListInfo;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.RelativeGameZones;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.CareMagicButton;
import com.zaltatro.game.widgets.StatusMagicButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子Adapter 2，支持两种itemType，圈子和游戏
 */
public class CircleListAdapter2 extends BaseListAdapter<CircleListInfo> implements DownloadListener, StatusMagicButton.OnStateListener {
	/**
	 * Zone-id record from RelativeGameZones, loaded on the first bindCircleItem call and reused
	 * after that; entries are added during binds and written back when the last position binds.
	 */
	private JSONObject jsonCache;
	/**
	 * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1 so the
	 * list can pick recycled views by type.
	 */
	final int viewTypeCommon = 0,viewTypeGame = 1;
	/**
	 * Outside listener that receives clicks on heads, names, post bodies, like and comment areas,
	 * game cards, attached-game buttons, and action 2 from status buttons.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Wraps this adapter as the download listener so onStateChanged receives progress for the rows
	 * tagged with file hashes.
	 */
	private HandlerDownloadListener downloadHelper;

	public CircleListAdapter2(Context context, ViewGroup v, View.OnClickListener listener) {
		super(context, v);
		this.clickListener = listener;
		// Registration happens at construction, so the owner has to call release() to undo it.
		downloadHelper = new HandlerDownloadListener(this);
		downloadHelper.register();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two view type values so a recycled row of one kind is never handed to a
		// row of the other kind.
		return 2; // 类型数量
	}

	@Override
	public int getItemViewType(int position) {
		// Only type 1 maps to the game card; any other value, for example 3, renders as an
		// ordinary post.
		return getItem(position).getType() == 1 ? viewTypeGame : viewTypeCommon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CircleViewHolder holder;
		int viewType = getItemViewType(position);
		// A new row is built only when nothing is recycled; the holder subclass created here fixes
		// which sub-layout the row carries, relying on the list returning views of the same type.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item_circle_list_adapter, null);

			NetworkImageView headImage = (NetworkImageView) convertView.findViewById(R.id.game_iv_head);
			TextView userName = (TextView) convertView.findViewById(R.id.game_tv_user_name);

			TextView time = (TextView) convertView.findViewById(R.id.game_tv_time);
			ViewStub vs_circle_list = (ViewStub) convertView.findViewById(R.id.game_vs_circle_list);
			View bottomLayout = convertView.findViewById(R.id.game_layout_bottom_line);
			View bottomLine = convertView.findViewById(R.id.game_view_bottom_line);
			if (viewType == viewTypeCommon){
				holder = new CircleCommonViewHolder();
				holder.headImage = headImage;
				holder.userName = userName;
				holder.time = time;
				holder.bottomLayout = bottomLayout;
				holder.bottomLine = bottomLine;
				holder.rootView = convertView;
				// The layout resource has to be set before inflate(), and the views looked up
				// below exist only after this call.
				vs_circle_list.setLayoutResource(R.layout.game_item_circle_list_adapter_common);
				vs_circle_list.inflate();

				// 填充item
				CircleCommonViewHolder circleHolder = (CircleCommonViewHolder) holder;
				circleHolder.circleTitle = (TextView) convertView.findViewById(R.id.game_tv_circle_title);
				// Skin colors are applied once here, when the row is created, not on each bind.
				circleHolder.circleTitle.setTextColor(SkinManager.getInstance().getColor(SkinColors.COLOR_PRIMARY));
				circleHolder.circleContent = (TextView) convertView.findViewById(R.id.game_tv_circle_content);
				circleHolder.circleContent.setTextColor(SkinManager.getInstance().getColor(SkinColors.COLOR_SECONDARY));
				circleHolder.banner = (NetworkImageView) convertView.findViewById(R.id.game_iv_banner);

				circleHolder.zanIcon = (ImageView) convertView.findViewById(R.id.game_iv_zan_icon);
				circleHolder.zanNum = (TextView) convertView.findViewById(R.id.game_tv_zan_num);
				circleHolder.zanNum.setTextColor(SkinManager.getInstance().getColor(SkinColors.COLOR_SECONDARY));
				circleHolder.commentNum = (TextView) convertView.findViewById(R.id.game_tv_comment_num);
				circleHolder.commentNum.setTextColor(SkinManager.getInstance().getColor(SkinColors.COLOR_SECONDARY));
				circleHolder.commentIcon = (ImageView) convertView.findViewById(R.id.game_iv_comment_icon);

				SkinDrawables.setSkinTintDefaultAlpha(circleHolder.commentIcon, SkinColors.COLOR_SECONDARY);

                // 添加 游戏关联相关
				circleHolder.gameRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.game_ll_circle_list_relative_game);
				circleHolder.divider = (ImageView) convertView.findViewById(R.id.game_iv_divider1);
				circleHolder.appType = (TextView) convertView.findViewById(R.id.game_tv_app_type);
				circleHolder.gameTitle = (TextView) convertView.findViewById(R.id.game_tv_circle_list_game_title);
				circleHolder.gameIcon = (NetworkImageView) convertView.findViewById(R.id.game_iv_circle_list_game_icon);
				circleHolder.downloadButton = (CareMagicButton) convertView.findViewById(R.id.game_cmbt_circle_list_game_download);

				circleHolder.circleLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_cirle);
				circleHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.game_ll_zan_num);
				circleHolder.zanLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.game_skin_list_selector));
				circleHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.game_ll_comment_num);
				circleHolder.horizontalLine = convertView.findViewById(R.id.game_v_horizontal_line);
				circleHolder.horizontalLine.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.COLOR_DIVIDER));
				circleHolder.verticalLine = convertView.findViewById(R.id.game_v_vertical_line);
				circleHolder.verticalLine.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.COLOR_DIVIDER));

				// The holder goes under a dedicated key rather than the plain tag, because the
				// plain tag of this same root view is later set to a download hash marker by
				// bindGameItem and bindCircleItem.
				convertView.setTag(R.id.game_tag_item_cache, circleHolder);
			}else {
				holder = new CircleGameViewHolder();
				holder.headImage = headImage;
				holder.userName = userName;
				holder.time = time;
				holder.bottomLayout = bottomLayout;
				holder.bottomLine = bottomLine;
				holder.rootView = convertView;

				vs_circle_list.setLayoutResource(R.layout.game_item_circle_list_adapter_game);
				vs_circle_list.inflate();

				// 填充item
				CircleGameViewHolder gameHolder = (CircleGameViewHolder) holder;
				gameHolder.gameIcon = (NetworkImageView) convertView.findViewById(R.id.game_iv_game_icon);
				gameHolder.gameDesc = (TextView) convertView.findViewById(R.id.game_tv_game_desc);
				gameHolder.gameDesc.setTextColor(SkinManager.getInstance().getColor(SkinColors.COLOR_SECONDARY));
				gameHolder.statusButton = (StatusMagicButton) convertView.findViewById(R.id.game_btn_status_magic);
				gameHolder.gameLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_circle_game);

				convertView.setTag(R.id.game_tag_item_cache, gameHolder);
			}
		} else {
			// The cast to the base holder works for both subclasses; the concrete subtype is cast
			// again below based on viewType.
			holder = (CircleViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}

		CircleListInfo item = getItem(position);
		CircleListInfo.CircleListCommonInfo userInfo = item.getUserInfo();
		if(userInfo != null){
			// The user info object is set as the tag on both head and name, so the shared
			// clickListener can tell which author was tapped.
			holder.headImage.setOnClickListener(clickListener);
			holder.userName.setOnClickListener(clickListener);
			holder.headImage.setTag(userInfo);
			holder.userName.setTag(userInfo);

			holder.headImage.setDefaultImageResId(R.drawable.game_icon_user_head_default);
			holder.headImage.setImageUrl(userInfo.getHeadUrl(), requestQueue);

			holder.userName.setText(userInfo.getUserName());
			holder.userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, SignInManager.getIconRes(userInfo.getSex()), 0);
			// Adds a 5 dp gap between the name and the icon picked from the user's sex.
			holder.userName.setCompoundDrawablePadding(GameUtils.dpToPxAppContext(5.0F));
			holder.time.setText(userInfo.getInsertTime());
		}

		if (viewType == viewTypeCommon){
			CircleCommonViewHolder circleHolder = (CircleCommonViewHolder) holder;
			// Hidden before binding so a recycled row never shows the previous entry's game card;
			// bindCircleItem then decides whether to show it.
			circleHolder.gameRelativeLayout.setVisibility(View.GONE);
			CircleInfo circleInfo = item.getCircleInfo();
			if (circleInfo != null) {
				circleHolder.circleTitle.setText(circleInfo.getTitle());
				circleHolder.circleContent.setText(circleInfo.getContent());
				circleHolder.banner.setDefaultImageResId(R.drawable.game_default_image);
				circleHolder.banner.setImageUrl(circleInfo.getBannerUrl(), requestQueue);
				bindImageView(circleHolder.banner);
				circleHolder.circleLayout.setTag(circleInfo);
				circleHolder.circleLayout.setOnClickListener(clickListener);
				bindCircleItem(circleHolder,circleInfo,position); // 对游戏的相关绑定
				// 如果是未填充数据，则默认设置是否本地已点赞
				if (circleInfo.isZan() == -1) {
					// -1 means not yet known; the local lookup result is written back into the
					// entity, so later binds of the same entry skip the query.
					circleInfo.setIsZan(ZanOperator.getInstance().isZanned(Environment.getUserId(), circleInfo.getCircleId()));
				}

				// Only the values 1 and 0 set the icon; any other value leaves the icon as it was.
				if (circleInfo.isZan() == 1) {
					circleHolder.zanIcon.setImageResource(R.drawable.game_icon_zan_full);
					SkinDrawables.setSkinTintDefaultAlpha(circleHolder.zanIcon, SkinColors.COLOR_RED);
				} else if (circleInfo.isZan() == 0) {
					circleHolder.zanIcon.setImageResource(R.drawable.game_icon_zan_empty);
					SkinDrawables.setSkinTintDefaultAlpha(circleHolder.zanIcon, SkinColors.COLOR_SECONDARY);
				}
				circleHolder.zanLayout.setTag(circleInfo);
				circleHolder.zanLayout.setOnClickListener(clickListener);

				circleHolder.commentLayout.setTag(circleInfo);
				circleHolder.commentLayout.setOnClickListener(clickListener);
				// Counts are turned into text by concatenation, for example 12 becomes "12".
				circleHolder.zanNum.setText(circleInfo.getZanNum() + "");
				String balanceStr = circleInfo.getCommentNum()+"";
				circleHolder.commentNum.setText(balanceStr);
			}
		}else {
			CircleGameViewHolder gameHolder = (CircleGameViewHolder) holder;
			AppInfo appInfo = item.getAppInfo();
			String desc = item.getPrompt();
			gameHolder.gameDesc.setText(desc);
			if (appInfo != null){
				gameHolder.gameIcon.setDefaultImageResId(R.drawable.game_img_default_icon);
				gameHolder.gameIcon.setImageUrl(appInfo.getIconUrl(),requestQueue);
				bindGameItem(gameHolder,appInfo,position);
			}
		}

		// The last row hides the bottom layout and shows a plain line; every other row does the
		// reverse, and both branches set both views because rows are recycled.
		if (position == getCount() - 1) {
			holder.bottomLayout.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 游戏推荐卡片的数据绑定
	private void bindGameItem(CircleGameViewHolder holder, final AppInfo gameAppInfo,int position){
		if (gameAppInfo != null && holder != null) {
			// The same AppInfo is put on the card and on the button, where clickListener and
			// onAction read it back.
			holder.gameLayout.setTag(gameAppInfo);
			holder.gameLayout.setOnClickListener(clickListener);
			holder.statusButton.setTag(gameAppInfo);
			holder.statusButton.setZonePosition(position);
			// H5跳转游戏
			if (gameAppInfo.getGameType() == 1 || gameAppInfo.getGameType() == 2) {
				// This adapter is passed as the state listener; its onAction branch for action 1
				// opens game types 1 and 2 by their link.
				holder.statusButton.setState(1, this);
				holder.statusButton.refreshState();
				holder.statusButton.setText("");
			} else {
				// New games take state 2, and onAction's action 2 branch forwards those taps to
				// clickListener.
				if (gameAppInfo.getIsNewGame() == 1) {
					holder.statusButton.setState(2, this);
					holder.statusButton.refreshState();
					if (gameAppInfo.getIsFocus() == 0) {
						holder.statusButton.setText("");
					} else {
						holder.statusButton.setText("");
					}
					holder.statusButton.setTag(gameAppInfo);
				} else {
					// 以下载hash标记条目，供下载进度回调查找
					String hash = gameAppInfo.getFileHash();
					// The "circletype" prefix keeps these rows apart from post rows tagged
					// "circleList"; for hash "abc" the tag is "circletypeabc", and onStateChanged
					// searches both prefixes.
					holder.rootView.setTag("circletype"+hash);
					// These remaining games show download progress in the button, which
					// onStateChanged updates through the tag set above.
					holder.statusButton.setState(-1, this);
					holder.statusButton.setTag(gameAppInfo);
					holder.statusButton.setShowUnionFreeImg(true);
					holder.statusButton.refreshState();
					holder.statusButton.setShowProgress(true);
					holder.statusButton.setShowGiftTips(false);
				}
			}
		}
	}

	/**
	 * The attached game card starts hidden and is shown only for an app with a positive id, a
	 * circle and app pair not yet recorded, and an app that fails the installed check below.
	 */
	private void bindCircleItem(CircleCommonViewHolder holder, CircleInfo circleInfo, int position){
		holder.divider.setVisibility(View.GONE);
		holder.appType.setVisibility(View.GONE);
		holder.gameRelativeLayout.setVisibility(View.GONE);
		if (jsonCache == null) {
			// Loaded once and kept for all later binds of this adapter.
			jsonCache = RelativeGameZones.loadZoneIds(context);
		}
		CircleListInfo item = getItem(position);
		AppInfo appItem = item.getAppInfo();

		if (appItem != null) {
			try {
				// An app id of 0 or less means no attached game, so the card stays hidden.
				if (appItem.getAppId() > 0) {
					// Pairs already recorded skip all binding, so their card stays hidden on every
					// later bind.
					if (!RelativeGameZones.containsZoneId(circleInfo.getCircleId(), appItem.getAppId(), jsonCache)) {
						String hash = appItem.getFileHash();
						GameDownloadingInfo gdw = DownloadCache.get(hash);
						// "circleList" plus the hash lets onStateChanged find this row's download
						// button.
						holder.rootView.setTag("circleList" + hash);
						// True when the package is installed and there is no cached download, or
						// it is unfinished, or its file is gone. For example, installed with no
						// cache entry gives true and the card is hidden; installed with a finished
						// download whose file exists gives false and the card is shown.
						boolean isAppInstallValid = GameUtils.isAppInstalled(context, appItem.getPackageName()) && (gdw == null
								|| gdw.getState() != DownloadState.FINISHED || !FileUtils.fileExists(gdw.getPath()));
						if (isAppInstallValid) {
							holder.divider.setVisibility(View.GONE);
							holder.appType.setVisibility(View.GONE);
							holder.gameRelativeLayout.setVisibility(View.GONE);
							try {
								// Recording the pair makes later binds of this circle and app skip
								// straight past the card through the containsZoneId check above.
								RelativeGameZones.addZoneId(context, circleInfo.getCircleId(), appItem.getAppId(), jsonCache);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							holder.gameRelativeLayout.setVisibility(View.VISIBLE);
							String gamePosTag = "" + circleInfo.getCircleId() + appItem.getAppId();
							holder.gameRelativeLayout.setTag(gamePosTag);
							String gameStrIcon = appItem.getIconUrl();
							holder.gameIcon.setDefaultImageResId(R.drawable.game_img_default_icon);
							holder.gameIcon.setImageUrl(gameStrIcon, requestQueue);
							bindImageView(holder.gameIcon);
							// Games the user already follows, where isFocus is above 0, hide the
							// card again after the icon is bound.
							if (appItem.getIsFocus() > 0) {
								holder.divider.setVisibility(View.GONE);
								holder.appType.setVisibility(View.GONE);
								holder.gameRelativeLayout.setVisibility(View.GONE);
							}
							else if (appItem.getIsNewGame() == 1) {
								String gameName = appItem.getAppName();
								int focusCount = appItem.getFocusNum();
								int n = focusCount;
								// A negative follow count is shown as 0, for example -3 becomes 0.
								if (n <= 0) {
									n = 0;
								}
								if (gameName == null) {
									gameName = "";
								}
								String string = gameName + "" + n + "";
								holder.gameTitle.setText(string);
								holder.downloadButton.setCareClickListener(clickListener);
								holder.downloadButton.setState(55);
								holder.downloadButton.setTag(appItem);
								holder.downloadButton.setCircleId(circleInfo.getCircleId());
								holder.downloadButton.setShowUnionFreeImg(true);
								holder.downloadButton.setZonePosition(position);
								holder.downloadButton.setShowProgress(true);
							} else if (appItem.getIsPublish() == 1) {
								String gameName = appItem.getAppName();
								String gameSize = GameUtils.formatFileSize(appItem.getFileSize());
								String typeName = appItem.getClassName();
								if (gameName == null) {
									gameName = "";
								}
								String string = gameName + "" + gameSize;
								holder.gameTitle.setText(string);
								holder.appType.setVisibility(View.VISIBLE);
								holder.divider.setVisibility(View.VISIBLE);
                                if (typeName == null) {
                                    typeName = "";
                                }
								holder.appType.setText(typeName);
								holder.downloadButton.setTag(appItem);
								holder.downloadButton.setCircleId(circleInfo.getCircleId());
								holder.downloadButton.setShowUnionFreeImg(true);
								holder.downloadButton.refreshState();
								holder.downloadButton.setShowProgress(true);
								holder.downloadButton.setZonePosition(position);
								holder.downloadButton.setShowGiftTips(false);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Zone ids added for earlier rows are saved only when the last position binds, that is,
		// once the list has been scrolled to its end.
		if (position == getCount() - 1) {
			if (jsonCache != null) {
				RelativeGameZones.saveZoneIds(context, jsonCache);
			}
		}
	}

    @Override
    public void onStateChanged(GameDownloadingInfo gameDownloadingInfo) {
        if (gameDownloadingInfo != null){
            String hashCode = gameDownloadingInfo.getFileName();
            String progressText = DownloadHelper.getProgressText(gameDownloadingInfo) + "%";
            boolean isValid = DownloadHelper.isDownloadedFileValid(hashCode);
            // A valid downloaded file overrides the reported progress, so a reported 97 becomes
            // "100%".
            progressText = isValid ? "100%" : progressText;
            // findViewWithTag compares tags with equals, so prefix and hash must be joined exactly
            // as the bind methods join them.
            View gameListView = container.findViewWithTag("circleList"+hashCode);
            if (gameListView == null){
                View gameTypeView = container.findViewWithTag("circletype"+hashCode);
                if (gameTypeView != null){
                    StatusMagicButton button = (StatusMagicButton) gameTypeView.findViewById(R.id.game_btn_status_magic);
                    if (button != null)
                        button.setText(progressText);
                }
            }else {
                CareMagicButton button = (CareMagicButton) gameListView.findViewById(R.id.game_cmbt_circle_list_game_download);
                if (button != null)
                    button.setText(progressText);
            }
        }
    }

	@Override
	public void onStateChanged(GameDownloadingInfo gameDownloadingInfo, int i, int i1) {

	}

	/**
	 * Unregisters the listener registered in the constructor; the owner calls this when the list
	 * is no longer used.
	 */
	public void release(){
		downloadHelper.unregister();
	}

	/**
	 * Views shared by both row kinds; rootView is the inflated row, whose plain tag also serves as
	 * the download marker.
	 */
	private class CircleViewHolder {
		NetworkImageView headImage;
		TextView userName;
		TextView time;
		View bottomLayout;
		View bottomLine;
		View rootView;
	}

	private class CircleCommonViewHolder extends CircleViewHolder{
		TextView circleTitle;
		TextView circleContent;
		NetworkImageView banner;//图片
		ImageView zanIcon;
		TextView zanNum;
		TextView commentNum;
		ImageView commentIcon;
		LinearLayout circleLayout;
		LinearLayout zanLayout;
		LinearLayout commentLayout;
		View horizontalLine;
		View verticalLine;

		//游戏关联相关内容
		RelativeLayout gameRelativeLayout;
		ImageView divider;
		TextView appType;
		TextView gameTitle;
		NetworkImageView gameIcon;
		CareMagicButton downloadButton;
	}

	private class CircleGameViewHolder extends CircleViewHolder{
		NetworkImageView gameIcon;
		TextView gameDesc;
		StatusMagicButton statusButton;
		LinearLayout gameLayout;
	}

	@Override
	public void onAction(int action,View target) {
		if(action == 2){
			// 交给外部提供的OnClickListener处理
			clickListener.onClick(target);
		}else if(action == 1){
        	AppInfo appInfo = (AppInfo)target.getTag();
			if(appInfo==null){
				return;
			}
        	String linkUrl = appInfo.getDownloadUrl();
			if (TextUtils.isEmpty(linkUrl) || !linkUrl.toLowerCase().startsWith("http://") && !linkUrl.toLowerCase().startsWith("https://")) {
				ToastUtil.postToast("无效游戏链接");
				return;
			}
			// Game type 2 opens the H5 plugin activity; any other type, including 1, opens
			// GameWebFragment with the app's position id.
			if (appInfo.getGameType() == 2) {
				context.startActivity(H5PluginGameActivity.createIntent(context, appInfo.getAppName(), linkUrl));
			} else {
				FragmentLauncher.startFragment(GameWebFragment.class,
						GameWebFragment.buildArgumentsWithPosition(linkUrl, null, false,appInfo.getPositionId()));
			}
		}
	}
}
