// Stand-in for the host platform's metadata service.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Metadata;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return Metadata.type(entity);
    }
}
