// Stand-in for the host platform's description of a data lock.
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataObjId;
    private final String entityKey;
    private final String operationKey;

    /**
     * Group id, network-control id, strictness and mutex type are ignored here, while the platform
     * class keeps them.
     */
    public MutexLockInfo(String dataObjId, String groupId, String netCtrlId, String entityKey, String operationKey,
                         boolean isStrict, String mutexType) {
        this.dataObjId = dataObjId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getDataObjId() { return dataObjId; }
    public String getEntityKey() { return entityKey; }
    public String getOperationKey() { return operationKey; }
}
