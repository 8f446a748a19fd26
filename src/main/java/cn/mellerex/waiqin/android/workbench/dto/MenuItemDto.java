/*
 * One menu group as parsed from the server menu list, with its id, name and child modules. The
 * nested SubModule is Serializable and carries what is needed to show a module and to launch or
 * download it.
 */
package cn.mellerex.waiqin.android.workbench.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 企业菜单分组（服务端菜单列表的一项），children为分组下的功能模块
 */
public class MenuItemDto {

	private String id; // 分组ID，"0"不显示分组标题
	private String name; // 分组名称
	private List<SubModule> children; // 功能模块

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<SubModule> getChildren() {
		return children;
	}

	/**
	 * Lets callers replace the module list, e.g. after removing modules that do not apply.
	 */
	public void setChildren(List<SubModule> children) {
		this.children = children;
	}

	/**
	 * 功能模块
	 */
	public static class SubModule implements Serializable {

		/**
		 * A fixed version id keeps serialized modules readable as long as the field set stays the
		 * same.
		 */
		private static final long serialVersionUID = 1L;

		private String id; // 模块ID
		private String name; // 模块名称
		private String iconName; // 图标名
		private String url; // 启动模块的action
		private String downloadURL; // 独立模块的下载地址
		private String versionNo; // 独立模块的版本号
		private String modularAction; // 独立模块的包名
		private String mobileType; // 手机端类型，"2"为不适用手机

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIconName() {
			return iconName;
		}

		public String getUrl() {
			return url;
		}

		public String getDownloadURL() {
			return downloadURL;
		}

		public String getVersionNo() {
			return versionNo;
		}

		public String getModularAction() {
			return modularAction;
		}

		public String getMobileType() {
			return mobileType;
		}
	}
}
