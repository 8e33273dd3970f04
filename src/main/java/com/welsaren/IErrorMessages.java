package com.welsaren;

/** Error messages shown either before the loggers initialization or in some action performance. */
public interface IErrorMessages {

    /** Common error message for Database or system internal infrastructure failure. */
    String ERR_DB = "Error accessing the database";

    /** IO exception message. */
    String ERR_IO = "Communication attempt failed";

    /** Error loading properties. */
    String ERR_CFG = "Error loading configuration";

    /** Saving properties. */
    String ERR_CFG_SAVE = "Error saving configuration";

    /** Error connection to Agent demon. */
    String ERR_CON_AGT = "Error connecting to monitor agent";

    /** Error parsing file. */
    String ERR_PARSE = "Error parsing file";

    /** Error generating zip file. */
    String ERR_ZIP = "Error generating zip file";

    /** Error uploading file. */
    String ERR_UPLOAD = "Error uploading the file";

    /** Error creating a Folder. */
    String ERR_CREATE_FOLDER = "Error creating folder";

}
