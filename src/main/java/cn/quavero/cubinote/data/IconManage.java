/*
 * Lazily creates one shared table of icons that map numeric ids to drawable resources. One part is
 * a flat array of separator lines, the priority mark and the logo, searched by
 * getLineDrawableIdById. The other part is seven named groups of stickers and borders, searched by
 * getIconById. The ids in the two parts do not overlap: the groups use 1–40 and 44–50, while the
 * flat array uses 41–43, 57 and 59. For that reason each lookup finds only its own part's ids.
 */
package cn.quavero.cubinote.data;

import cn.quavero.cubinote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标管理
 * 
 *
 */
public class IconManage {
	static IconManage mIconManage;

	/**
	 * Builds the instance on the first call and returns the same object afterwards.
	 */
	public static IconManage getInstance() {
		if (mIconManage == null) {
			mIconManage = new IconManage();
		}
		return mIconManage;
	}
	
	/**
	 * Id 57 is the logo entry in iconLines; id 59 is the priority entry.
	 */
	public static final int LOGO_MEMO_BIRD_ICON_ID = 57;
	
	public static final int ICON_PRIORITY = 59;

	/**
	 * These values match the literal ids 41, 42 and 43 used in iconLines.
	 */
	public class LineIconID {
		public static final int BOLD_LINE = 41;
		public static final int DASH_LINE = 42;
		public static final int DOT_LINE = 43;

	}

	/**
	 * Lookups scan this array in order and stop at the first matching id.
	 */
	public  Icon[] iconLines = new Icon[] { 
			new Icon("线条粗实线", R.drawable.line_head_bold, 41), 
			new Icon("线条点线", R.drawable.line_dot, 43),
			new Icon("线条虚线", R.drawable.line_dash2, 42), 
			new Icon("重要信息", R.drawable.important_information_en, ICON_PRIORITY),
			new Icon("logo", R.drawable.logo_cubinote_white, LOGO_MEMO_BIRD_ICON_ID), 
			};

	/**
	 * The ids are not in numeric order: 46–50 come first, then 31–40, 44 and 45. The names repeat
	 * and serve only as labels, since lookups compare ids alone.
	 */
	public Icon[] iconListIM = new Icon[] {
			new Icon("表情2", R.drawable.im46, 46),
			new Icon("表情2", R.drawable.im47, 47), 
			new Icon("表情2", R.drawable.im48, 48), 
			new Icon("表情2", R.drawable.im49, 49),
			new Icon("表情2", R.drawable.im50, 50),
			new Icon("表情1", R.drawable.im31, 31),
			new Icon("表情2", R.drawable.im32, 32), 
			new Icon("表情2", R.drawable.im33, 33), 
			new Icon("表情2", R.drawable.im34, 34),
			new Icon("表情2", R.drawable.im35, 35),
			new Icon("表情2", R.drawable.im36, 36),
			new Icon("表情2", R.drawable.im37, 37),
			new Icon("表情2", R.drawable.im38, 38),
			new Icon("表情2", R.drawable.im39, 39),
			new Icon("表情2", R.drawable.im40, 40),

			
			
			new Icon("表情2", R.drawable.im44, 44),
			new Icon("表情2", R.drawable.im45, 45), };

	public Icon[] iconListLine = new Icon[] { new Icon("花边1", R.drawable.line_1, 1),
			new Icon("花边2", R.drawable.line_2, 2), new Icon("花边3", R.drawable.line_3, 3),
			new Icon("花边4", R.drawable.line_4, 4), new Icon("花边5", R.drawable.line_5, 5),
			new Icon("花边6", R.drawable.line_6, 6)
			};

	public Icon[] iconListBubble = new Icon[] { new Icon("气泡1", R.drawable.bubble_graph_1, 7),
			new Icon("气泡2", R.drawable.bubble_graph_2, 8), new Icon("气泡3", R.drawable.bubble_graph_3, 9),
			new Icon("气泡4", R.drawable.bubble_graph_4, 10), new Icon("气泡5", R.drawable.bubble_graph_5, 11) };

	public Icon[] iconListFood = new Icon[] { new Icon("早餐", R.drawable.food_breakfast, 12),
			new Icon("蛋糕", R.drawable.food_cake, 13), new Icon("喝酒", R.drawable.food_drinking, 14),
			new Icon("调味品", R.drawable.food_spice, 15), new Icon("茶", R.drawable.food_tea, 16) };

	public Icon[] iconListPostmark = new Icon[] { new Icon("邮戳1", R.drawable.postmark_1, 17),
			new Icon("邮戳2", R.drawable.postmark_2, 18), new Icon("邮戳3", R.drawable.postmark_3, 19),
			new Icon("邮戳4", R.drawable.postmark_4, 20) };

	public Icon[] iconListDiscover = new Icon[] { new Icon("探索1", R.drawable.quest_bottle, 21),
			new Icon("探索2", R.drawable.quest_dream, 22), new Icon("探索3", R.drawable.quest_plane, 23),
			new Icon("探索4", R.drawable.quest_robot, 24), new Icon("探索5", R.drawable.quest_rocket, 25),
			new Icon("探索6", R.drawable.quest_sailing, 26), new Icon("探索6", R.drawable.quest_telescope, 27) };

	public Icon[] iconListOther = new Icon[] { new Icon("生日", R.drawable.other_birthday, 28),
			new Icon("爱情", R.drawable.other_love, 29), new Icon("旅行", R.drawable.other_travel, 30) };

	public List<IconGroup> iconGroupList;

	/**
	 * Instance field initializers run before this body, so each IconGroup receives an array that
	 * is already filled. The order in which groups are added here is the order getIconById
	 * searches them.
	 */
	private IconManage() {
		iconGroupList = new ArrayList<IconGroup>();
		iconGroupList.add(new IconGroup("表情", iconListIM));
		iconGroupList.add(new IconGroup("美食", iconListFood));
		iconGroupList.add(new IconGroup("气泡", iconListBubble));
		iconGroupList.add(new IconGroup("花边", iconListLine));
		iconGroupList.add(new IconGroup("邮戳", iconListPostmark));
		iconGroupList.add(new IconGroup("探索", iconListDiscover));
		iconGroupList.add(new IconGroup("其它", iconListOther));
	}
	
	/**
	 * A linear scan that returns -1 when nothing matches. For example, id 1 belongs to a border in
	 * the groups, so it gives -1 here.
	 */
	public int getLineDrawableIdById(int id) {
		int resultId = -1;
		for( int i =0 ; i< iconLines.length; i++){
			if(iconLines[i].getId()==id ){
				return iconLines[i].getDrawableId();
			}
		}
		
		return resultId;
	}

	/**
	 * Checks the groups in insertion order and returns null for unknown ids. This includes 41–43,
	 * 57 and 59, which exist only in iconLines.
	 */
	public Icon getIconById(int id) {
		for (IconGroup iconGroup : iconGroupList) {
			for (Icon icon : iconGroup.iconList) {
				if (icon.getId() == id) {
					return icon;
				}
			}
		}

		return null;
	}

	/**
	 * A non-static inner class that keeps the array reference it is given, so each group shares
	 * the same Icon objects as the matching iconList field.
	 */
	class IconGroup {
		@SuppressWarnings("unused")
		String groupName;
		public Icon iconList[];

		public IconGroup(String groupName, Icon[] iconList) {
			this.groupName = groupName;
			this.iconList = iconList;
		}
	}

}
