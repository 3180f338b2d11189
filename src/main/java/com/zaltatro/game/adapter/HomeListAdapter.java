/*
 * Adapts a flat list of home-page entries into three row kinds for an Android list: app rows, ad
 * rows that can carry a ranking strip, and one banner-menu block. addItems hands each new batch to
 * refreshItems, which rebuilds the whole item list. It interleaves ad and banner-menu rows between
 * groups of five apps and records where the banner went, so getView can hide the divider above it.
 * getView picks a holder by getItemViewType and hands it to bindAppItem, bindBannerMenu or
 * bindAdItem. App rows also reflect the live download state from DownloadCache and DownloadHelper.
 * Child adapters created while binding are kept in two lists so releaseAdapters and release can
 * release them.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.entity.BoxRollAdInfo;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.HomeBannerMenuInfo;
import com.zaltatro.game.entity.SuperAppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.RankingListACFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.DownloadProgressBar;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.ProgressTextView;
import com.zaltatro.game.widgets.RankingMagicButton;
import com.zaltatro.game.widgets.TopCropImageView;

import java.util.ArrayList;

public class HomeListAdapter extends BaseListAdapter implements OnClickListener {

	/**
	 * Recommend-grid adapters created in bindAppItem; releaseAdapters releases and clears them.
	 */
	private ArrayList<GameRecommendAdapter> appAdapters;
	/**
	 * Class-tag adapters made in bindBannerMenu, one per bind; null until the first one is
	 * tracked.
	 */
	private ArrayList<ClassTagAdapter> menuAdapters;
	/**
	 * The single banner-menu entry that insertBannerMenu places into items; replaced only by a
	 * non-null setBannerMenuInfo argument.
	 */
	private SuperAppInfo bannerMenuItem;
	/**
	 * Only the value 1 lets insertBannerMenu add the banner menu; it starts at 1.
	 */
	private int bannerMode = 1;
	/**
	 * Index of the row just before the banner menu, written only when the banner is inserted; 0
	 * also means no divider is hidden.
	 */
	private int bannerPosition = 0;
	/**
	 * Width in pixels taken from element 0 of GameUtils.getScreenPixels.
	 */
	private int screenWidth;
	
	/**
	 * Ranking apps attached to the first ad row; setRankList only stores lists of three or more.
	 */
	private ArrayList<AppInfo> rankList;
	/**
	 * Both listeners are read when a BannerMenuHolder is built, so they must be set before the
	 * banner-menu row is first created.
	 */
	private OnClickListener bannerClickListener;
	private OnClickListener menuClickListener;
	
	/**
	 * View-type values; getViewTypeCount must stay equal to the number of them.
	 */
	private static final int TYPE_APP = 0;
	private static final int TYPE_AD = 1;
	private static final int TYPE_BANNERMENU = 2;

	/**
	 * Delegates to getItemAt, so an index outside the list yields null rather than an exception.
	 */
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	/**
	 * The first element of getScreenPixels is taken as the width.
	 */
	public HomeListAdapter(Context context, ViewGroup parent) {
		super(context, parent);
		screenWidth = GameUtils.getScreenPixels(context)[0];
		appAdapters = new ArrayList<GameRecommendAdapter>();
	}
	
	/**
	 * Keeps every ClassTagAdapter created while binding, so release can pass the call on to
	 * each of them. The list is created on first use.
	 */
	private void trackAdapter(ClassTagAdapter adapter) {
		if (menuAdapters == null) {
			menuAdapters = new ArrayList<ClassTagAdapter>();
		}
		menuAdapters.add(adapter);
	}

	/**
	 * Range-checked lookup; every element of items is assumed to be a SuperAppInfo.
	 */
	public SuperAppInfo getItemAt(int position) {
		return position >= 0 && position < items.size() ? (SuperAppInfo) items.get(position) : null;
	}

	/**
	 * App id when the entry has app info, else ad id; banner-menu entries, ranking-only entries
	 * and out-of-range positions all give -1.
	 */
	@Override
	public long getItemId(int position) {
		if (position >= 0 && position < items.size()) {
			SuperAppInfo info = (SuperAppInfo) items.get(position);
			if (info.getAppInfo() != null) {
				return info.getAppInfo().getAppId();
			} else if (info.getAdInfo() != null) {
				return info.getAdInfo().getAdId();
			}
		}
		return -1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The default is TYPE_APP, so a null item, and any item that has neither an ad, a
		// ranking-only list nor banner-menu info, is bound as an app row. An ad or ranking-only
		// holder takes priority over banner-menu info.
		int type = 0;
		SuperAppInfo info = getItemAt(position);
		if (info != null) {
			if (info.getAdInfo() != null || (info.getAppInfo() == null && info.getHotApps() != null))
				type = TYPE_AD;
			else {
				if (info.getHomeBannerMenuInfo() != null) {
					type = TYPE_BANNERMENU;
				} 
			}
		}
		return type;
	}

	/**
	 * Creates or reuses a row view and its holder for the position's type, binds it, and for app
	 * rows decides the bottom divider.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemHolder appHolder = null;
		AdHolder adHolder = null;
		BannerMenuHolder bannerHolder = null;
		
		int type = getItemViewType(position);
		// ListView only hands back a convertView created for the same view type, so the cast of
		// the stored holder matches the type.
		if (convertView == null) {
			if (type == TYPE_APP) {
				convertView = inflater.inflate(R.layout.game_item_home_listview, null);
				appHolder = new AppItemHolder(convertView);
				// The holder goes in a tag keyed by the view id so the plain tag stays free for
				// the string tag that bindAppItem puts on the app root view.
				convertView.setTag(convertView.getId(), appHolder);
			} else {
				if (type == TYPE_BANNERMENU) {
					convertView = inflater.inflate(R.layout.game_item_home_banner_menu, null);
					bannerHolder = new BannerMenuHolder(convertView);
					convertView.setTag(convertView.getId(), bannerHolder);
				} else {
					convertView = inflater.inflate(R.layout.game_item_home_adinfo, null);
					adHolder = new AdHolder(convertView);
					convertView.setTag(convertView.getId(), adHolder);
				}
			}
		} else {
			if (type == TYPE_APP) {
				appHolder = (AppItemHolder) convertView.getTag(convertView.getId());
			} else if (type == TYPE_BANNERMENU) {
				bannerHolder = (BannerMenuHolder) convertView.getTag(convertView.getId());
			} else {
				adHolder = (AdHolder) convertView.getTag(convertView.getId());
			}
		}

		// The divider is set after bindAppItem because binding also changes it, and this choice
		// must win.
		if (type == TYPE_APP) {
			bindAppItem(position, appHolder);
			
			// -1 means there is no next row, which never matches TYPE_AD.
			int nextType = -1;
			if (position + 1 < items.size()) {
				nextType = getItemViewType(position + 1);
			}
			// Example: for layout 5 apps, ad, 5 apps, banner, bannerPosition is 10, so the app at
			// 10 loses its divider; the app at 4 loses it because row 5 is an ad.
			if (bannerPosition > 0 && position == bannerPosition) { //横幅前一项去掉分割线
				appHolder.dividerView.setVisibility(View.INVISIBLE);
			} else if (nextType == TYPE_AD) { // 下一项是ad, 则此应用也去掉分割线
				appHolder.dividerView.setVisibility(View.INVISIBLE);
			} else { //否则正常显示
				appHolder.dividerView.setVisibility(View.VISIBLE);
			}
		} else if (type == TYPE_BANNERMENU) {
			bindBannerMenu(position, bannerHolder);
		} else if (type == TYPE_AD) {
			bindAdItem(position, adHolder);
		}
		return convertView;
	}
	
	/**
	 * Fills the three banner-menu sections: box banner with scrolling messages, three circle
	 * tiles, and a grid of hot classes. Each section is hidden when its data is missing.
	 */
	private void bindBannerMenu(int position, BannerMenuHolder holder) {
		SuperAppInfo info = getItemAt(position);
		if (info != null) {
			HomeBannerMenuInfo bannerMenuInfo = info.getHomeBannerMenuInfo();
			if (bannerMenuInfo != null) {
				// Titles are written only when non-empty, so an empty title leaves whatever text
				// the view already had.
				if (!TextUtils.isEmpty(bannerMenuInfo.getBoxTitle())) {
					holder.boxTitle.setText(bannerMenuInfo.getBoxTitle());
				}
				if (!TextUtils.isEmpty(bannerMenuInfo.getCircleTitle())) {
					holder.circleTitle.setText(bannerMenuInfo.getCircleTitle());
				}
				if (!TextUtils.isEmpty(bannerMenuInfo.getHotClassTitle())) {
					holder.hotClassTitle.setText(bannerMenuInfo.getHotClassTitle());
				}
				/*
				 * box
				 */
				if (bannerMenuInfo.getBoxBanners() != null && bannerMenuInfo.getBoxBanners().size() > 0) {
					// Only the first box banner is shown; its data object goes in a keyed tag for
					// the menu click listener set by the holder.
					holder.boxLayout.setVisibility(View.VISIBLE);
					BannerInfo bannerInfo = (BannerInfo) bannerMenuInfo.getBoxBanners().get(0);
					if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getImageUrl())) {
						loadImage(position, holder.boxBanner, bannerInfo.getImageUrl());
						holder.boxBanner.setTag(R.layout.game_item_home_banner_menu, bannerInfo.getData());
					}
					ArrayList<BoxRollAdInfo> boxRollAdList = bannerMenuInfo.getBoxRollAds();
					if (boxRollAdList != null && boxRollAdList.size() > 0) {
						// The flipper is emptied before refilling, so binding again does not stack
						// copies of the messages.
						holder.flipper.removeAllViews();
						for (BoxRollAdInfo adInfo : boxRollAdList) {
							TextView tv = new TextView(context);
							tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							tv.setGravity(Gravity.CENTER_VERTICAL);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
							tv.setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
							tv.setSingleLine();
							tv.setEllipsize(TruncateAt.END);
							tv.setText(adInfo.getMessage());
							holder.flipper.addView(tv);
						}
						// One skin-colored single-line TextView per roll message was added above;
						// flipping cycles through them with the holder's push-up animations.
						holder.flipper.startFlipping();
					}
				} else {
					holder.boxLayout.setVisibility(View.GONE);
				}
				/*
				 * circle
				 */
				if (bannerMenuInfo.getCircles() != null && bannerMenuInfo.getCircles().size() >= 3) {
					// At least three circles are needed; only elements 0, 1 and 2 are shown, as
					// left, top right and bottom right.
					holder.circleLayout.setVisibility(View.VISIBLE);
					CircleInfo leftCircle = (CircleInfo) bannerMenuInfo.getCircles().get(0);
					if (leftCircle != null) {
						// The CircleInfo is stored under the layout-id key so the banner click
						// listener can read which circle was tapped.
						holder.leftImage.setTag(R.layout.game_item_home_banner_menu, leftCircle);
						holder.leftZan.setText(leftCircle.getZanNum() + "");
						loadImage(position, holder.leftImage, leftCircle.getBannerUrl());
						if (!TextUtils.isEmpty(leftCircle.getTitle())) {
							holder.leftText.setVisibility(View.VISIBLE);
							holder.leftText.setText(leftCircle.getTitle());
						} else {
							holder.leftText.setVisibility(View.GONE);
						}
					}
					CircleInfo rightTopCircle = (CircleInfo) bannerMenuInfo.getCircles().get(1);
					if (rightTopCircle != null) {
						holder.rightTopImage.setTag(R.layout.game_item_home_banner_menu, rightTopCircle);
						holder.rightTopZan.setText(rightTopCircle.getZanNum() + "");
						loadImage(position, holder.rightTopImage, rightTopCircle.getBannerUrl());
						if (!TextUtils.isEmpty(rightTopCircle.getTitle())) {
							holder.rightTopText.setVisibility(View.VISIBLE);
							holder.rightTopText.setText(rightTopCircle.getTitle());
						} else {
							holder.rightTopText.setVisibility(View.GONE);
						}
					}
					CircleInfo rightBottomCircle = (CircleInfo) bannerMenuInfo.getCircles().get(2);
					if (rightBottomCircle != null) {
						holder.rightBottomImage.setTag(R.layout.game_item_home_banner_menu, rightBottomCircle);
						holder.rightBottomZan.setText(rightBottomCircle.getZanNum() + "");
						loadImage(position, holder.rightBottomImage, rightBottomCircle.getBannerUrl());
						if (!TextUtils.isEmpty(rightBottomCircle.getTitle())) {
							holder.rightBottomText.setVisibility(View.VISIBLE);
							holder.rightBottomText.setText(rightBottomCircle.getTitle());
						} else {
							holder.rightBottomText.setVisibility(View.GONE);
						}
					}
				} else {
					holder.circleLayout.setVisibility(View.GONE);
				}
				/*
				 * class
				 */
				ClassTagAdapter menuAdapter = new ClassTagAdapter(context, holder.hotClassGrid);
				// A new ClassTagAdapter is built on every bind and tracked so release can reach
				// each one.
				trackAdapter(menuAdapter);
				if (bannerMenuInfo.getHotClasses() != null && bannerMenuInfo.getHotClasses().size() > 0) {
					holder.classLayout.setVisibility(View.VISIBLE);
					menuAdapter.addItems(bannerMenuInfo.getHotClasses());
				} else {
					holder.classLayout.setVisibility(View.GONE);
				}
				// The adapter is set even when the class section is hidden, so the grid always
				// holds the newest adapter.
				holder.hotClassGrid.setAdapter(menuAdapter);
			}
		}
	}
	
	/**
	 * Does nothing for a null view or empty URL, so the view keeps its previous image. The
	 * placeholder is set before the URL so it shows while loading.
	 */
	private void loadImage(int position, NetworkImageView imageView, String url) {
		if (imageView != null && !TextUtils.isEmpty(url)) {
			imageView.setDefaultImageResId(R.drawable.game_default_image);
			imageView.setImageUrl(url, requestQueue);
		}
	}

	/**
	 * Binds an app row: text, icon, the recommend grid with its download-all button, and the
	 * download area chosen by the magic button's state. Rows without app info or with an empty
	 * name are left unbound.
	 */
	private void bindAppItem(final int position, AppItemHolder holder) {
		final SuperAppInfo superInfo = getItemAt(position);
		if (superInfo != null) {
			AppInfo info = superInfo.getAppInfo();
			if (info != null && !TextUtils.isEmpty(info.getAppName())) {
				// The root view carries a string tag of "home-" plus the file hash.
				String tag = "home-" + info.getFileHash();
				holder.rootView.setTag(tag);
				holder.nameText.setText(info.getAppName());
				holder.introText.setText(info.getSummary());
				// With no class name the divider is hidden and the type text is not written.
				if (TextUtils.isEmpty(info.getClassName())) {
					holder.divider1.setVisibility(View.GONE);
				} else {
					holder.typeText.setText(info.getClassName());
				}
				holder.downloadNumText.setText(GameUtils.formatNumber(info.getDownloadNum()) + "人下载");

				String iconUrl = info.getIconUrl();
				holder.iconImage.setImageUrl(iconUrl, requestQueue);

				GameUtils.setTagImage(holder.tagImage, info);

				boolean hasRecommend = false;
				if (superInfo.getRecommendApps() != null && superInfo.getRecommendApps().size() > 0) {
					// The grid's own adapter is reused when it is a GameRecommendAdapter; a new
					// one is registered in appAdapters so releaseAdapters can release it.
					ListAdapter adapter = holder.innerGrid.getAdapter();
					GameRecommendAdapter recommendAdapter;
					if (adapter != null && adapter instanceof GameRecommendAdapter) {
						recommendAdapter = (GameRecommendAdapter) adapter;
					} else {
						recommendAdapter = new GameRecommendAdapter(context, holder.innerGrid);
						holder.innerGrid.setAdapter(recommendAdapter);
						appAdapters.add(recommendAdapter);
					}
					recommendAdapter.clearItems();
					recommendAdapter.addItems(superInfo.getRecommendApps());
					recommendAdapter.notifyDataSetChanged();
					
					// Example: three recommended apps whose computed states are 32 (10 MB), 35 and
					// 36 (5 MB) give three shown apps but two in allApps, and the size label reads
					// two apps and 15 MB.
					ArrayList<AppInfo> shownApps = new ArrayList<AppInfo>();
					ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
					long allSize = 0;
					int allCount =  superInfo.getRecommendApps().size();
					for (int i = 0; i < allCount; i++) {
						AppInfo tmp = (AppInfo) superInfo.getRecommendApps().get(i);
						int state = MagicButton.computeState(tmp, true, 16);
						if (state == 32 || state == 35 || state == 36) {
							shownApps.add(tmp);
						}
						if (state == 32 || state == 36) {
							allApps.add(tmp);
							allSize += tmp.getFileSize();
						}
					}
					// The download-all layout's tag holds the recommend adapter; onClick reads the
					// shown and all app lists back from it.
					if (allApps.size() > 0) {
						holder.downloadAllLayout.setVisibility(View.VISIBLE);
						holder.downloadSizeText.setText("(" + allApps.size() + "款/" + GameUtils.formatFileSize(allSize) + ")");
						recommendAdapter.setAllApps(allApps);
						recommendAdapter.setShownApps(shownApps);
						holder.downloadAllLayout.setTag(recommendAdapter);
						holder.downloadAllLayout.setOnClickListener(this);
						hasRecommend = true;
					} else {
						holder.downloadAllLayout.setVisibility(View.GONE);
						hasRecommend = true;
					}
				}

				// refreshState must run after the tag is set, and getState below reads the state
				// it computes.
				holder.magicButton.setTag(info);
				holder.magicButton.setShowUnionFreeImg(true);
				holder.magicButton.refreshState();
				holder.sizeText.setText(GameUtils.formatFileSize(info.getFileSize()));
				// setFlags replaces the paint's whole flag set; the else branch clears a
				// strike-through left from a recycled row.
				if (GameUtils.isUnicomUser()) {
					holder.sizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					holder.sizeText.getPaint().setFlags(0);
				}

				int state = holder.magicButton.getState();
				String hash = info.getFileHash();

				holder.percentText.setGravity(Gravity.CENTER_VERTICAL);
				// States 33 and 34 share the progress display; 34 hides the downloading and
				// recommend areas and shows a connecting text instead of a percentage.
				if (state == 33 || state == 34) {
					if(state == 34){
						holder.downloadingLayout.setVisibility(View.GONE);
						holder.dividerView.setVisibility(View.VISIBLE);
						holder.recommendLayout.setVisibility(View.GONE);
					}
					else{
						holder.downloadingLayout.setVisibility(View.VISIBLE);
						holder.dividerView.setVisibility(View.GONE);
						holder.recommendLayout.setVisibility(hasRecommend ? View.VISIBLE : View.GONE);
					}
					// DownloadCache may return null; the bar is then set to 0 and no secondary
					// progress is written.
					GameDownloadingInfo taskInfo = DownloadCache.get(hash);
					int progress = DownloadHelper.getProgress(taskInfo);
					int target = DownloadHelper.calcTargetProgress(taskInfo);
					String progressText = DownloadHelper.getProgressText(taskInfo);
					if (taskInfo == null) {
						holder.progressBar.setProgress(0);
					} else {
						holder.progressBar.setProgress(progress);
						holder.progressBar.setSecondaryProgress(target);
					}
					holder.percentText.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
					holder.percentText.setAlpha(0.3f);
					holder.progressBar.updateLayerColors();
					if(state == 34){
						holder.percentText.setText("连接中…");
					} else {
						holder.percentText.setText(progressText + "%");
						// Text width is measured from the paint so the percentage label can be
						// placed over the filled part of the bar.
						int textWidth = (int) Layout.getDesiredWidth(holder.percentText.getText(), holder.percentText.getPaint());
						int progressViewWidth = holder.percentText.getWidth();
						// Example: progress 40, view width 200, text width 40 gives -(80 - 20) =
						// -60, so setPercent(60). At 100 it is -180, clamped to -160. At 5 it is
						// +10 and nothing is set. A view not yet laid out has width 0, so the
						// value is positive and skipped.
						int textLeft = (int) -(progress * progressViewWidth / 100 - textWidth * 0.5);
						if (textLeft < -progressViewWidth + textWidth) {
							textLeft = -progressViewWidth + textWidth;
						}
						if (textLeft < 0) {
							holder.percentText.setPercent(-(textLeft));
						}
					}
					holder.speedDivider.setVisibility(View.VISIBLE);
					holder.speedText.setVisibility(View.VISIBLE);
					holder.remainTimeText.setText(DownloadHelper.getRemainingTime(taskInfo));
					holder.speedText.setText(DownloadHelper.getSplitRanges(hash));
				} else if (state == 35) {
					holder.downloadingLayout.setVisibility(View.VISIBLE);
					holder.rootView.setBackgroundResource(R.drawable.game_selector_item_downloading_bg);
					holder.dividerView.setVisibility(View.GONE);
					holder.recommendLayout.setVisibility(hasRecommend ? View.VISIBLE : View.GONE);
					holder.percentText.setText("已暂停");
					holder.percentText.setTextColor(context.getResources().getColor(R.color.game_orange_ff5b5b));
					holder.percentText.setAlpha(1.0f);
					holder.progressBar.setProgress(DownloadHelper.getProgress(DownloadCache.get(hash)));
					holder.progressBar.applySecondaryColor();
					holder.percentText.resetPercent();
					holder.percentText.setGravity(Gravity.RIGHT);
					holder.speedDivider.setVisibility(View.GONE);
					holder.speedText.setVisibility(View.GONE);
					holder.remainTimeText.setText("继续吧，少年！");
				} else {
					holder.downloadingLayout.setVisibility(View.GONE);
					holder.rootView.setBackgroundResource(android.R.color.transparent);
					holder.dividerView.setVisibility(View.VISIBLE);
					holder.recommendLayout.setVisibility(View.GONE);
					// For state 38 the label's percent offset is set to minus its left padding.
					if (state == 38) {
						int from = holder.percentText.getPaddingLeft();
						holder.percentText.setPercent(-from);
					}
				}
			}
		}
	}

	/**
	 * Binds an ad row when ad info exists, then the ranking strip, which also serves entries made
	 * only to carry ranking apps.
	 */
	private void bindAdItem(int position, AdHolder holder) {
		SuperAppInfo superInfo = getItemAt(position);
		if (superInfo != null) {
			AdInfo info = superInfo.getAdInfo();
			if (info != null) {
				// Ad types 1 to 3 pick their own badge; any other type falls back to the type-1
				// badge.
				switch (info.getType()) {
				case 1:
					holder.typeImage.setImageResource(R.drawable.game_bg_ad_type_special);
					break;
				case 2:
					holder.typeImage.setImageResource(R.drawable.game_bg_ad_type_recommend);
					break;
				case 3:
					holder.typeImage.setImageResource(R.drawable.game_bg_ad_type_activity);
					break;
				default:
					holder.typeImage.setImageResource(R.drawable.game_bg_ad_type_special);
				}
				holder.titleText.setText(info.getTitle() + "");
				String url = info.getImageUrl();
				holder.iconImage.setDefaultImageResId(R.drawable.game_default_image);
				holder.iconImage.setImageUrl(url, requestQueue);
			}
			
			// Shown only for a non-empty list; bindRankItems reads exactly three apps.
			ArrayList<AppInfo> hotApps = superInfo.getHotApps();
			if (hotApps != null && hotApps.size() > 0) {
				holder.rankedLayout.setVisibility(View.VISIBLE);
				holder.bindRankItems(hotApps);
			} else {
				holder.rankedLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Every added batch triggers a full rebuild of items, including the entries added before.
	 */
	@Override
	public void addItems(ArrayList list) {
		super.addItems(list);
		refreshItems();
	}

	/**
	 * Rebuilds items: apps in groups of five, with the banner menu and ads between groups.
	 * Example: 12 apps and 2 ads give 5 apps, ad, 5 apps, banner, 2 apps, ad. 3 apps and 1 ad give
	 * 3 apps, banner, ad. 8 apps and no ads give 5 apps, banner, 3 apps.
	 */
	private void refreshItems() {
		if (items == null || items.size() == 0) {
			return;
		}
		// Only apps and ads with ids above zero are kept. Banner-menu and ranking-only entries
		// from an earlier rebuild are dropped here and made again below.
		ArrayList<SuperAppInfo> apps = new ArrayList<SuperAppInfo>();
		ArrayList<SuperAppInfo> ads = new ArrayList<SuperAppInfo>();
		for (int i = 0; i < items.size(); i++) {
			SuperAppInfo info = (SuperAppInfo) items.get(i);
			if (info.getAppInfo() != null && info.getAppInfo().getAppId() > 0) {
				apps.add(info); // 应用列表
			} else if (info.getAdInfo() != null && info.getAdInfo().getAdId() > 0) {
				ads.add(info);// 广告
			}
		}
		
		// The ranking list rides on the first ad. With no ads, a holder with only hot apps is
		// queued instead, but only when rankList is set.
		if (ads.size() > 0) {
			ads.get(0).setHotApps(rankList);
		} else if (rankList != null) {
			SuperAppInfo rank = new SuperAppInfo();
			rank.setHotApps(rankList);
			ads.add(rank);
		}
		
		// 重新排列: 每5个应用后插入横幅或广告位
		items.clear();
		// idx counts the separators already placed; only the second one is the banner menu.
		int idx = 0;
		// With no apps this loop never runs, so items ends empty and no ad or banner menu is
		// added.
		while (apps.size() > 0) {
			if (apps.size() > 5) {
				for (int i = 0; i < 5; i++) {
					items.add(apps.remove(0));
				}
			} else {
				items.addAll(apps);
				apps.clear();
				// When five or fewer apps remain, the rest are added, then the banner if none has
				// been placed, then every remaining ad, ending the loop.
				if (idx == 0) {
					insertBannerMenu();
				}
				items.addAll(ads);
				ads.clear();
			}
			if (idx == 1) { // 第二次放入推荐位
				insertBannerMenu();
				idx++;
				continue;
			}
			if (ads.size() > 0) { // 否则放一个广告位
				items.add(ads.remove(0));
				idx++;
				continue;
			}
			// With no ads left after the first group, the banner goes straight after it, then all
			// remaining apps, which ends the loop.
			if (idx == 0 && apps.size() > 0) {
				insertBannerMenu();
			}
			items.addAll(apps);
			apps.clear();
		}
	}

	/**
	 * A null argument is ignored; the new entry is placed on the next refreshItems.
	 */
	public void setBannerMenuInfo(HomeBannerMenuInfo info) {
		if (info != null) {
			bannerMenuItem = new SuperAppInfo();
			bannerMenuItem.setHomeBannerMenuInfo(info);
		}
	}
	
	/**
	 * Lists of fewer than three, and null, are ignored, keeping any earlier list.
	 */
	public void setRankList(ArrayList<AppInfo> rankList) {
		if (rankList != null && rankList.size() >= 3) {
			this.rankList = rankList;
		}
	}

	/**
	 * Adds the banner menu at the end of items when enabled. The loop in refreshItems calls this
	 * at most once per rebuild.
	 */
	private void insertBannerMenu() {
		if (bannerMode == 1 && bannerMenuItem != null) {
			// Recorded before the add, so it is the index of the row above the banner.
			bannerPosition = items.size() - 1;
			items.add(bannerMenuItem);
		}
	}

	/**
	 * Read by insertBannerMenu during the next rebuild; rows already placed are not changed.
	 */
	public synchronized void setBannerMode(int mode) {
		bannerMode = mode;
	}

	/**
	 * Only BannerMenuHolder instances built after this call get the listener.
	 */
	public void setBannerClickListener(OnClickListener listener) {
		bannerClickListener = listener;
	}

	public void setMenuClickListener(OnClickListener listener) {
		menuClickListener = listener;
	}
	
	/**
	 * Releases only the recommend-grid adapters; release handles the class-tag adapters.
	 */
	public void releaseAdapters() {
		for (GameRecommendAdapter adapter : appAdapters) {
			adapter.release();
		}
		appAdapters.clear();
	}
	
	/**
	 * Looks up the banner-menu views once per row view and sets its fixed listeners and flipper
	 * animations.
	 */
	class BannerMenuHolder {
		public BannerMenuHolder(View itemView) {
			rootView = itemView;
			boxLayout = itemView.findViewById(R.id.game_ll_box);
			circleLayout = itemView.findViewById(R.id.game_ll_circle);
			classLayout = itemView.findViewById(R.id.game_ll_class);
			
			HomeItemTitleLayoutView boxTitleLayout = (HomeItemTitleLayoutView) itemView.findViewById(R.id.game_hit_box);
			boxTitle = boxTitleLayout.getTvTitle();
			HomeItemTitleLayoutView circleTitleLayout = (HomeItemTitleLayoutView) itemView.findViewById(R.id.game_hit_circle);
			circleTitle = circleTitleLayout.getTvTitle();
			HomeItemTitleLayoutView hotClassTitleLayout  = (HomeItemTitleLayoutView) itemView.findViewById(R.id.game_hit_hot_class);
			hotClassTitle = hotClassTitleLayout.getTvTitle();
			
			boxBanner = (NetworkImageView) itemView.findViewById(R.id.game_iv_box_bannner); 
			flipper = (ViewFlipper) itemView.findViewById(R.id.game_vf_flipper); 
			hotClassGrid = (GridView) itemView.findViewById(R.id.game_gv_hot_class);
			leftImage = (NetworkImageView) itemView.findViewById(R.id.game_iv_left);
			rightTopImage = (NetworkImageView) itemView.findViewById(R.id.game_iv_right_top);
			rightBottomImage = (NetworkImageView) itemView.findViewById(R.id.game_iv_right_bottom);
			leftText = (TextView) itemView.findViewById(R.id.game_tv_left);
			rightTopText = (TextView) itemView.findViewById(R.id.game_tv_right_top);
			rightBottomText = (TextView) itemView.findViewById(R.id.game_tv_right_bottom);
			leftZan = (TextView) itemView.findViewById(R.id.game_tv_left_zan);
			rightTopZan = (TextView) itemView.findViewById(R.id.game_tv_right_top_zan);
			rightBottomZan = (TextView) itemView.findViewById(R.id.game_tv_right_bottom_zan);
			
			boxTitleLayout.setBtnMoreOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Navigator.openGameCenter(2, 106);
					GcStatisManager.sendStatistics(106, 81);
				}
			});
			circleTitleLayout.setBtnMoreOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GcStatisManager.sendStatistics(74, 81);
					Navigator.openGameCenter(1, 74);
				}

			});

			
			// The listeners are copied here once, so a later setter does not reach this holder.
			if (menuClickListener != null){
				boxBanner.setOnClickListener(menuClickListener);
			}
			if (bannerClickListener != null) {
				leftImage.setOnClickListener(bannerClickListener);
				rightTopImage.setOnClickListener(bannerClickListener);
				rightBottomImage.setOnClickListener(bannerClickListener);
			}
			
			// The in and out animations are loaded per holder and applied on every flip.
			Animation in = AnimationUtils.loadAnimation(context, R.anim.game_push_up_in); 
			Animation out = AnimationUtils.loadAnimation(context, R.anim.game_push_up_out); 
			flipper.setInAnimation(in);
			flipper.setOutAnimation(out);
		}
		
		View rootView;
		View boxLayout, circleLayout, classLayout;
		TextView boxTitle, circleTitle, hotClassTitle;
		NetworkImageView boxBanner;
		ViewFlipper flipper;
		NetworkImageView leftImage, rightTopImage, rightBottomImage;
		TextView leftText, rightTopText, rightBottomText;
		TextView leftZan, rightTopZan, rightBottomZan;
		GridView hotClassGrid;
	}
	
	/**
	 * Holds the ad header views and the three ranking slots. The slot list is ordered middle,
	 * left, right, so index 0, the first-ranked app, is the middle one.
	 */
	class AdHolder {
		public AdHolder(View itemView) {
			rootView = itemView;
			titleText = (TextView) itemView.findViewById(R.id.game_tv_ad_title);
			typeImage = (ImageView) itemView.findViewById(R.id.game_tv_ad_type);
			iconImage = (NetworkImageView) itemView.findViewById(R.id.game_iv_ad_icon);
			
			rankedLayout = itemView.findViewById(R.id.game_ll_ranked);
			titleLayout = (HomeItemTitleLayoutView) itemView.findViewById(R.id.game_hit_ranked);
			titleLayout.setBtnMoreOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentLauncher.startFragment(RankingListACFragment.class, null);
					GcStatisManager.sendStatistics(1, 126);
				}
			});
			backgroundImage = (TopCropImageView) itemView.findViewById(R.id.game_view_bg_header);
			// The skin drawable is looked up by name with a fixed resource id as fallback.
			backgroundImage.setImageDrawable(SkinManager.getInstance().getDrawable("skin_kg_navigation_local_entry_bg", 2130842087));
			rankItemViews = new ArrayList<View>();
			View middleLayout = itemView.findViewById(R.id.game_layout_item_middle);
			View leftLayout = itemView.findViewById(R.id.game_layout_item_left);
			View rightLayout = itemView.findViewById(R.id.game_layout_item_right);
			rankItemViews.add(middleLayout);
			rankItemViews.add(leftLayout);
			rankItemViews.add(rightLayout);
			itemView.findViewById(R.id.game_view_line).setVisibility(View.GONE);
		}
		
		/**
		 * Needs three slot views and a non-null list; apps.get(0..2) assumes at least three
		 * entries, as setRankList ensures for rankList.
		 */
		public void bindRankItems(ArrayList<AppInfo> apps) {
			if (rankItemViews == null || rankItemViews.size() < 3 || apps == null) {
				return;
			}
			// Each bind replaces the slot's listener and tags; the click reads the app back from
			// the keyed tag, so it always opens the app bound last.
			for (int i = 0; i < 3; i++) {
				View view = rankItemViews.get(i);
				AppInfo info = apps.get(i);
				bindRankItem(i, view, info);
				// The keyed tag feeds the click; the plain tag is "homerank-" plus the file hash.
				view.setTag(R.id.game_tag_item_position, info);
				view.setTag("homerank-" + info.getFileHash());
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppInfo item = (AppInfo) v.getTag(R.id.game_tag_item_position);
						if (item != null && item.getAppId() > 0) {
							GcStatisManager.sendStatistics(138, 9, item.getAppId()+"");
							Bundle bundle = GameDetailFragment.createDefaultArguments(item, 138, 0, 0);
							FragmentLauncher.startFragment(GameDetailFragment.class, bundle);
						}
					}
				});
			}
		}
		
		/**
		 * Fills one ranking slot; the slot index picks the rank badge and the larger icon.
		 */
		private void bindRankItem(int position, View itemView, AppInfo info) {
			if (itemView == null || info == null)
				return;
			TextView downloadNumText = (TextView) itemView.findViewById(R.id.game_tv_download_num);
			NetworkImageView iconImage = (NetworkImageView) itemView.findViewById(R.id.game_iv_app_icon);
			ImageView rankNumImage = (ImageView) itemView.findViewById(R.id.game_iv_rank_num);
			TextView nameText = (TextView) itemView.findViewById(R.id.game_tv_app_name);
			TextView typeText = (TextView) itemView.findViewById(R.id.game_tv_app_type);
			TextView fileSizeText = (TextView) itemView.findViewById(R.id.game_tv_app_filesize);
			RankingMagicButton magicBtn = (RankingMagicButton) itemView.findViewById(R.id.game_btn_magic);
			
			// Only index 0 gets the 90 dp icon; since each slot always gets the same index, the
			// size only lands on the middle view.
			if (position == 0) {
				ViewGroup.LayoutParams iconParams = iconImage.getLayoutParams();
				iconParams.width = GameUtils.dpToPx(context, 90);
				iconParams.height = GameUtils.dpToPx(context, 90);
				iconImage.setLayoutParams(iconParams);
			}
			downloadNumText.setText("日下载" + GameUtils.formatNumber(info.getDownloadNum()));
			nameText.setText(info.getAppName());
			typeText.setText(info.getClassName());
			fileSizeText.setText(GameUtils.formatFileSize(info.getFileSize()));
			if (GameUtils.isUnicomUser()) {
				fileSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				fileSizeText.getPaint().setFlags(0);
			}
			magicBtn.setTag(info);
			magicBtn.setShowUnionFreeImg(true);
			magicBtn.setShowProgress(true);
			magicBtn.refreshState();
			
			iconImage.setImageUrl(info.getIconUrl(), requestQueue);
			//设置排名图标
			switch (position) {
			// Indexes above 2 leave the badge unchanged.
			case 0:
				rankNumImage.setImageResource(R.drawable.game_ic_rank_first);
				break;
			case 1:
				rankNumImage.setImageResource(R.drawable.game_ic_rank_second);
				break;
			case 2:
				rankNumImage.setImageResource(R.drawable.game_ic_rank_third);
				break;
			}
		}
		
		View rootView;
		TextView titleText;
		ImageView typeImage;
		NetworkImageView iconImage;
		View rankedLayout;
		HomeItemTitleLayoutView titleLayout;
		TopCropImageView backgroundImage;
		ArrayList<View> rankItemViews;
	}

	/**
	 * Caches the app row's views; the constructor also tints the download-all background with the
	 * skin tint color.
	 */
	class AppItemHolder {

		View rootView;
		RelativeLayout unpressableLayout;
		View downloadingLayout, infoLayout, itemLayout, dividerView;
		NetworkImageView iconImage;
		View divider1;
		ImageView tagImage;
		MagicButton magicButton;
		TextView nameText, typeText, sizeText, introText, downloadNumText;
		ProgressTextView percentText;
		DownloadProgressBar progressBar;
		View recommendLayout, downloadAllLayout;
		GridView innerGrid;
		TextView downloadSizeText;
		TextView remainTimeText;
		View speedDivider;
		TextView speedText;

		public AppItemHolder(View itemView) {
			rootView = itemView;
			unpressableLayout = (RelativeLayout) itemView.findViewById(R.id.game_layout_unpressable);
			downloadingLayout = itemView.findViewById(R.id.game_layout_downloading);
			infoLayout = itemView.findViewById(R.id.game_layout_info);
			itemLayout = itemView.findViewById(R.id.game_layout_item);
			dividerView = itemView.findViewById(R.id.game_view_divider);
			iconImage = (NetworkImageView) itemView.findViewById(R.id.game_iv_app_icon);
			divider1 = itemView.findViewById(R.id.game_iv_divider1);
			tagImage = (ImageView) itemView.findViewById(R.id.game_tv_tag_type);
			magicButton = (MagicButton) itemView.findViewById(R.id.game_btn_magic);
			nameText = (TextView) itemView.findViewById(R.id.game_tv_app_name);
			typeText = (TextView) itemView.findViewById(R.id.game_tv_app_type);
			sizeText = (TextView) itemView.findViewById(R.id.game_tv_app_filesize);
			introText = (TextView) itemView.findViewById(R.id.game_tv_app_intro);
			downloadNumText = (TextView) itemView.findViewById(R.id.game_tv_app_download_num);
			percentText = (ProgressTextView) itemView.findViewById(R.id.game_tv_downloading_percent);
			progressBar = (DownloadProgressBar) itemView.findViewById(R.id.game_pb_downloading);

			recommendLayout = itemView.findViewById(R.id.game_layout_recommoned);
			downloadAllLayout = itemView.findViewById(R.id.game_layout_download_all);
			innerGrid = (GridView) itemView.findViewById(R.id.game_innergridview);
			downloadSizeText = (TextView) itemView.findViewById(R.id.game_tv_download_size);
			remainTimeText = (TextView) itemView.findViewById(R.id.game_tv_downloading_remaintime);
			speedDivider = itemView.findViewById(R.id.game_view_speed_divider);
			speedText = (TextView) itemView.findViewById(R.id.game_tv_downloading_speed);
			
			// The skin color filter is applied to the background drawable once, when the holder is
			// built.
			int tintColor = SkinManager.getInstance().getColor(SkinColors.BG_TINT_COLOR);
			downloadAllLayout.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(tintColor));
		}

	}
	
	/**
	 * Handles only views whose tag is a GameRecommendAdapter, which bindAppItem sets on the
	 * download-all layout.
	 */
	@Override
	public void onClick(final View view) {
		if (view.getTag() == null || !(view.getTag() instanceof GameRecommendAdapter)) {
			return;
		}
		final GameRecommendAdapter adapter = (GameRecommendAdapter) view.getTag();
		final ArrayList<AppInfo> shownApps = adapter.getShownApps();
		final ArrayList<AppInfo> allApps = adapter.getAllApps();
		if (shownApps != null) {
			// The shown apps are downloaded after confirmation; on success the button is hidden
			// and buttons are refreshed for allApps, the narrower list.
			GameUtils.downloadAppsWithConfirm(context, shownApps, new GameUtils.ResultCallback() {
				
				@Override
				public void onResult(boolean result) {
					if (result) {
						view.setVisibility(View.GONE);
						adapter.refreshVisibleButtons(allApps);
					}
				}
			});
		}
	}

	/**
	 * Releases the base adapter, then every tracked ClassTagAdapter, and empties the list so a
	 * second call repeats nothing.
	 */
	@Override
	public void release() {
		super.release();
		if (menuAdapters != null) {
			for (ClassTagAdapter adapter : menuAdapters) {
				adapter.release();
			}
			menuAdapters.clear();
		}
	}
}
