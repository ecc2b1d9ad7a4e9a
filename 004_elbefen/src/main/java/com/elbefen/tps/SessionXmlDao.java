/*
 * Provides session descriptors by reading the sessions XML file in the app's sessions folder
 * through SessionDescriptorReader and filtering the parsed list.
 */
package com.elbefen.tps;

import android.content.Context;
import android.util.Log;

import com.elbefen.android.framework.AppDataStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.MethodNotSupportedException;

/**
 * The SessionXmlDao is a Data Access Object for loading
 * {@link SessionDescriptor} data from an XML file.
 */
public class SessionXmlDao implements SessionDao {


    private Context context;

    public SessionXmlDao(Context context) {
       this.context = context;
    }

    public void addSession(SessionDescriptor newSession) {
        throw new RuntimeException(new MethodNotSupportedException("Not implemented yet!"));
    }

    public void removeSession(SessionDescriptor sessionToDelete) {
        throw new RuntimeException(new MethodNotSupportedException("Not implemented yet!"));
    }

    /**
     * Keeps a session only when isActive() is true and, with filtering on, isValid() is too, then
     * reverses the list so the last entry in the file comes first. A missing file is logged and
     * yields an empty list, while malformed XML escapes as a RuntimeException from the reader.
     */
    public List<SessionDescriptor> findAllActiveSessions(boolean filterInvalidRecords) {
        List<SessionDescriptor> sessions = new ArrayList<SessionDescriptor>();

        SessionDescriptorReader reader = new SessionDescriptorReader();

        try {
            reader.readFromFile(getFile(),filterInvalidRecords);

            for(SessionDescriptor session : reader.getSessionDescriptors()) {
                boolean passed = true;
                if (filterInvalidRecords && !session.isValid()) {
                    passed = false;
                }
                if (session.isActive() && passed) {
                    sessions.add(session);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("SessionXmlDao", "Error reading from Sessions file: " + e.getMessage());
        }

        Log.d("SessionXmlDao", "Found " + sessions.size() + " sessions");

        Collections.reverse(sessions);

        return sessions;

    }

    public String loadSessionReportUrl(SessionDescriptor sessionToLoad) {
        throw new RuntimeException(new MethodNotSupportedException("Not implemented yet!"));
    }

    private File getFile() throws FileNotFoundException {
       // The path is the sessions folder's absolute path, then "/", then
       // SessionDescriptorBase.DEFAULT_FILENAME; nothing here checks that the file exists.
       return new File(AppDataStorage.getAppSessionsFolder(this.context).getAbsolutePath() + "/" + SessionDescriptorBase.DEFAULT_FILENAME);
    }
}
