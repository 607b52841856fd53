/*
 * Holds one bill picked as a hyperlink target. Its fid, ID and name are fixed at construction,
 * while its app and path alias are set afterwards through setters. It is compared and hashed by
 * fid, ID and app only.
 */
package com.dornemex.cosmic.ctrl.ext.immit.bill;

import java.io.Serializable;
import java.util.Objects;

/**
 * A business bill a report links to: its entity number (fid), its ID, its app and its name; the
 * path alias is where the bill sits in the platform's catalogue ("app/module/bill"). Two props are
 * equal when fid, ID and app are.
 */
public class BillProp implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fid;

	private final String id;

	private final String name;

	/**
	 * Set this before a prop is used as a hash key, because appId takes part in equals and
	 * hashCode and changing it changes the hash.
	 */
	private String appId;

	private String pathAlias;

	public BillProp(String fid, String id, String name) {
		this.fid = fid;
		this.id = id;
		this.name = name;
	}

	public String getFid() {
		return fid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPathAlias() {
		return pathAlias;
	}

	public void setPathAlias(String pathAlias) {
		this.pathAlias = pathAlias;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof BillProp)) {
			return false;
		}
		BillProp p = (BillProp) obj;
		// Name and path alias are left out, so two props that differ only in those are equal.
		return Objects.equals(fid, p.fid) && Objects.equals(id, p.id) && Objects.equals(appId, p.appId);
	}

	public int hashCode() {
		return Objects.hash(fid, id, appId);
	}

	/**
	 * The path alias (the name when there is none), as a table cell shows it.
	 */
	public String toString() {
		return pathAlias != null ? pathAlias : name;
	}
}
