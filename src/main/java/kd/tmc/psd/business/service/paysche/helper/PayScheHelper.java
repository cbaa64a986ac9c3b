/*
 * Builds the default priority order for a classification factor. It loads every project group or
 * supplier group from cache, sorts them by number and turns each one into a name and id pair.
 */
package kd.tmc.psd.business.service.paysche.helper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.psd.business.service.paysche.sumsche.data.PrimeRuleVal;
import kd.tmc.psd.common.enums.PsdEffectEleEnum;

public class PayScheHelper {
    /**
     * 分类的默认次序：供应商分类或项目分类按编码排列
     */
    public static List<PrimeRuleVal> getProjectOrSupplierSort(String effectEle) {
        // Any value other than the projectsort code, null included, selects supplier groups.
        String entity = PsdEffectEleEnum.PROJECTSORT.getValue().equals(effectEle) ? "bd_projectgroup"
                : "bd_suppliergroup";
        // The empty filter array loads every record. Numbers are compared as strings, so "10"
        // sorts before "9".
        return TmcDataServiceHelper.loadFromCache(entity, "id,number,name", new QFilter[0]).values().stream()
                .sorted(Comparator.comparing((DynamicObject o) -> o.getString("number")))
                .map(o -> new PrimeRuleVal(o.getString("name"), String.valueOf(o.getPkValue())))
                .collect(Collectors.toList());
    }
}
