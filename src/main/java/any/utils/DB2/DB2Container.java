package any.utils.DB2;

/**
 * A container of a DB2 tablespace.
 * <br>
 **/
public class DB2Container {

    private String instanceName = null;

    private String databaseName = null;

    private String tablespaceID = null;

    private String tablespaceName = null;

    private String containerID = null;

    private String containerName = null;

    /**
	 * Creates a container of the given tablespace, database and DB2 instance.
     */
    public DB2Container(String instanceName, String databaseName, String tablespaceID, String tablespaceName,
            String containerID, String containerName) {
        // Values are stored as given, with no check or copy, so any of them may be null.
        this.instanceName = instanceName;
        this.databaseName = databaseName;
        this.tablespaceID = tablespaceID;
        this.tablespaceName = tablespaceName;
        this.containerID = containerID;
        this.containerName = containerName;
    }

    /**
	 * Gets the container id.
	 *
	 * @return container id
     */
    public String getContainerID() {
        return containerID;
    }

    /**
	 * Gets the container name.
	 *
	 * @return container name
     */
    public String getContainerName() {
        return containerName;
    }
}
