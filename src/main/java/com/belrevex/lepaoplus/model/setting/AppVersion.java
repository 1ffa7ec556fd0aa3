/*
 * Holds one app version record: version name and code, facility, update URL, update description
 * list, creation time and an int isForcedUpdating value, all read and written through plain
 * accessors.
 */
package com.belrevex.lepaoplus.model.setting;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String newVersion;

	private String facility;

	public String updateUrl;

	public List<UpdateDesc> updateDescList;

	public String createTime;
	
	private int versionCode;
	
	private int isForcedUpdating;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getFacility() {
		return facility;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public List<UpdateDesc> getUpdateDescList() {
		return updateDescList;
	}

	public void setUpdateDescList(List<UpdateDesc> updateDescList) {
		this.updateDescList = updateDescList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Copies the list into a HashSet so the check uses UpdateDesc equals and hashCode. An equal
	 * entry leaves the list unchanged; otherwise the item is appended to the same list that
	 * getUpdateDescList returns. The list must already be set, because a null list makes the
	 * HashSet constructor throw NullPointerException.
	 */
	public void addUpdateDescList(UpdateDesc updateDesc) {
		Set<UpdateDesc> updateDescSet = new HashSet<UpdateDesc>(this.getUpdateDescList());

		if (!updateDescSet.contains(updateDesc)) {
			updateDescSet.add(updateDesc);
			this.getUpdateDescList().add(updateDesc);
		}
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getIsForcedUpdating() {
		return isForcedUpdating;
	}

	public void setIsForcedUpdating(int isForcedUpdating) {
		this.isForcedUpdating = isForcedUpdating;
	}

}
