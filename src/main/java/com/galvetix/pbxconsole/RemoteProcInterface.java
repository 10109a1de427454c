package com.galvetix.pbxconsole;

/**
 * One command line is passed to proc; a null return means success.
 */
public interface RemoteProcInterface {
    /**
     *
     * @param line line string including command
     * @return <code>null</code> means normal return,<br>
     * not null string means abnormal return or error message from device.<br>
     * @throws Exception
     */
    String proc(String line) throws Exception;
}
