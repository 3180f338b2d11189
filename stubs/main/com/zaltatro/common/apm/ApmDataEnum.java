/*
 * Stand-in for the host app's performance-report keys (the host is not part of this project).
 */
package com.zaltatro.common.apm;

public enum ApmDataEnum {
	APM_FLOWER_RANKING, CIRCLE_DETAIL, GAME_CIRCLE_LIST, GAME_DETAIL_LOAD, GAME_DOWNLOAD, GAME_HOME_LOAD,
	GAME_HOME_SORT_LOAD, GAME_LIST_LOAD, GAME_PAGE_LOAD, MESSAGE_LIST, PICTURES_CIRCLE_DETAIL, WEB_PAGE_LOAD
}
