/*
 * Storage contract for session descriptors: add and remove one, list the active ones ordered by
 * the ascending flag, and load a report location for one.
 */
package com.elbefen.tps;

import java.util.List;

public interface SessionDao {
	public void addSession( SessionDescriptor descript);
	public void removeSession( SessionDescriptor descript);
	public List<SessionDescriptor> findAllActiveSessions(boolean ascending);
	public String loadSessionReportUrl( SessionDescriptor descript);
}
