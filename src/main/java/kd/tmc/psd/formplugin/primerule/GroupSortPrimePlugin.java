/*
 * Edits the priority order of one effect element's values in a dialog and hands the result back to
 * the opener as JSON. On creation it reads the saved JSON and the effect element from the show
 * parameters. It asks SumSchePrimeRule for the dimension category and fills the "entry" grid in
 * one of two shapes. Category 1 gets one name/value row per value. Categories 2 to 4 get one
 * multi-select base-data row per group. After binding it hides the columns that do not belong to
 * the element. On OK it reads the grid back in the same shape, serializes it with fastjson and
 * returns it with the element, so fill and read-back must agree on the column used for each
 * element.
 */
package kd.tmc.psd.formplugin.primerule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.business.service.paysche.helper.PayScheHelper;
import kd.tmc.psd.business.service.paysche.sumsche.data.PrimeRuleVal;
import kd.tmc.psd.business.service.paysche.sumsche.data.SumSchePrimeRule;
import kd.tmc.psd.common.enums.PsdEffectEleEnum;

/**
 * 分类/分组优先次序设置插件
 */
public class GroupSortPrimePlugin extends AbstractFormPlugin {
	private static final Log logger = LogFactory.getLog(GroupSortPrimePlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("btnok", "btncancel");
		// F7 filters are attached when listeners are registered, so they apply whenever a
		// multi-select lookup opens in any row.
		this.initF7();
	}

	private void initF7() {
		IFormView view = this.getView();
		// 根据分录加上一些过滤条件
		TmcViewInputHelper.addF7Filter(view, "groupsupplier", evt -> {
			// The lookup offers only records with status C and enable 1, minus every id already
			// picked in other rows. A supplier picked in one group is therefore not offered for
			// another, while the current row's own picks stay selectable.
			QFilter filter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
			int row = evt.getRow();
			List<Long> yetChooseIdList = this.getMultiBaseDataIdList("groupsupplier", row);
			return filter.and(new QFilter("id", "not in", yetChooseIdList));
		});
		// Projects follow the same rule; this method adds no such filter for paybilltype or
		// fundflowitem.
		TmcViewInputHelper.addF7Filter(view, "groupproject", evt -> {
			QFilter filter = new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
			int row = evt.getRow();
			List<Long> yetChooseIdList = this.getMultiBaseDataIdList("groupproject", row);
			return filter.and(new QFilter("id", "not in", yetChooseIdList));
		});

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter fsp = this.getView().getFormShowParameter();
		String sumSchePrimeRuleStr = (String) fsp.getCustomParam("e_settingsave_TAG");
		String effectEle = (String) fsp.getCustomParam("e_effectelement");
		try {
			// A result of 1 means a single-dimension sort and 2 to 4 mean group dimensions; any
			// other value leaves the grid untouched.
			int dimCate = SumSchePrimeRule.getDimCate(effectEle);
			if (dimCate == 1) {
				// 单一维度：分类，填充到单分录
				SumSchePrimeRule<PrimeRuleVal> rule = SumSchePrimeRule.createTypeRuleFromJson(effectEle,
						sumSchePrimeRuleStr);
				List<PrimeRuleVal> sortedValList = rule.getSortedValList();
				this.insertSortEntryVal(sortedValList, effectEle);
			} else if (dimCate == 2 || dimCate == 3 || dimCate == 4) {
				// 分组维度：每组数据填充到一行分录
				SumSchePrimeRule<List<PrimeRuleVal>> rule = SumSchePrimeRule.createGrpRuleFromJson(effectEle,
						sumSchePrimeRuleStr);
				List<List<PrimeRuleVal>> sortedValList = rule.getSortedValList();
				this.insertBaseDataEntryVal(sortedValList, effectEle);
			}
		} catch (Exception exception) {
			// A failure while parsing or filling is only logged, so the dialog still opens with
			// whatever rows were filled before it.
			logger.error("GroupSortPrimePlugin Error: \n", exception);
		}
	}

	/**
	 * 根据影响因素隐藏多余字段
	 * */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter fsp = this.getView().getFormShowParameter();
		Object effectEle = fsp.getCustomParam("e_effectelement");

		// Each element keeps one value column visible. The two sort elements keep only sortname
		// and also hide newentry and deleteentry, so their row set cannot be changed by the user.
		if (PsdEffectEleEnum.SUPPLIERGROUP.getValue().equals(effectEle)) {
			this.getView().setVisible(Boolean.FALSE, "groupproject", "sortvalue", "sortname", "paybilltype",
					"fundflowitem");
		} else if (PsdEffectEleEnum.PROJECTGROUP.getValue().equals(effectEle)) {
			this.getView().setVisible(Boolean.FALSE, "groupsupplier", "sortvalue", "sortname", "paybilltype",
					"fundflowitem");
		} else if (PsdEffectEleEnum.SUPPLIERSORT.getValue().equals(effectEle)
				|| PsdEffectEleEnum.PROJECTSORT.getValue().equals(effectEle)) {
			this.getView().setVisible(Boolean.FALSE, "groupproject", "groupsupplier", "sortvalue", "newentry",
					"deleteentry", "paybilltype", "fundflowitem");
		} else if (PsdEffectEleEnum.PAYBILLTYPE.getValue().equals(effectEle)) {
			this.getView().setVisible(Boolean.FALSE, "groupsupplier", "sortvalue", "sortname", "groupproject",
					"fundflowitem");
		} else if (PsdEffectEleEnum.FUNDFLOWITEM.getValue().equals(effectEle)) {
			this.getView().setVisible(Boolean.FALSE, "groupsupplier", "sortvalue", "sortname", "groupproject",
			"paybilltype");
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();

		if ("btnok".equals(key)) {
			String valJson = "";
			Map<String, Object> data = new HashMap<>(16);
			FormShowParameter fsp = this.getView().getFormShowParameter();
			String effectEle = (String) fsp.getCustomParam("e_effectelement");
			// 如果是单一维度：分类，则不需要进行校验
			int cate = SumSchePrimeRule.getDimCate(effectEle);
			// Group categories need at least one non-empty row. getBaseDataEntryData drops rows
			// with no selection, so for example three blank rows give an empty list, and the
			// dialog stays open with a tip.
			if (cate == 2 || cate == 3 || cate == 4) {
				List<List<PrimeRuleVal>> groupEntryData = this.getBaseDataEntryData(effectEle);
				if (groupEntryData.size() == 0) {
				    this.getView().showTipNotification(ResManager.loadKDString("内容的值不能全部为空。",
						"GroupSortPrimePlugin_1", "tmc-psd-formplugin", new Object[0]));
					return;
				}
				// Each inner list is one group in row order, and each value is a name plus an id
				// string.
				valJson = JSON.toJSONString(groupEntryData);
			} else if (cate == 1) {
				// Sort categories skip validation and send every row's name and value in grid
				// order, which becomes the new priority.
				valJson = JSON.toJSONString(getSortEntryData());
			}
			// Any other category sends an empty JSON string. The opener's closedCallBack reads
			// these same two keys.
			data.put("e_effectelement", effectEle);
			data.put("e_settingsave_TAG", valJson);
			this.getView().returnDataToParent(data);
			this.getView().close();
		}
	}

	/**
	 * 获取多选基础资料中已经被选中的id值 目的：在选择另外一个基础资料时，不能包含之前的id值记录 返回的就是需要排除被过滤掉的id
	 * */
	private List<Long> getMultiBaseDataIdList(String fieldKey, int row) {
		// Collects fbasedataid_id from the named multi-select field of every row except row. For
		// example, with rows 0 to 2 and row 1 being edited, it returns the ids of rows 0 and 2.
		// Duplicate ids are kept, which does not change a not in filter.
		DynamicObjectCollection entryDOC = this.getModel().getEntryEntity("entry");
		List<Long> yetChooseIdList = new ArrayList<>(10);
		if (EmptyUtil.isNoEmpty(entryDOC) && entryDOC.size() > 0) {
			for (int i = 0; i < entryDOC.size(); i++) {
				if (i != row) {
					yetChooseIdList.addAll(entryDOC.get(i).getDynamicObjectCollection(fieldKey).stream()
							.map(o -> o.getLong("fbasedataid_id")).collect(Collectors.toList()));
				}
			}
		}
		return yetChooseIdList;
	}

	// ------------------------------------------------填充分录------------------------------------------
	/**
	 * 填充至分录 分类
	 * */
	private void insertSortEntryVal(List<PrimeRuleVal> sortedValList, String effectEle) {
		// When no order has been saved, the default list from PayScheHelper for this element seeds
		// the rows.
		if (CollectionUtils.isEmpty(sortedValList)) {
			// 取默认值
			sortedValList = PayScheHelper.getProjectOrSupplierSort(effectEle);
		}
		// Each value becomes one row map holding sortname and sortvalue, in the list's priority
		// order.
		List<Map<String, Object>> entryValueMap = sortedValList.stream().map(o -> {
			Map<String, Object> dataMap = new HashMap<>(50);
			dataMap.put("sortname", o.getName());
			dataMap.put("sortvalue", o.getValue());
			return dataMap;
		}).filter(Objects::nonNull).collect(Collectors.toList());
		// 批量填充
		TmcViewInputHelper.batchFillEntity("entry", (AbstractFormDataModel) this.getModel(), entryValueMap);
	}

	/**
	 * 填充至分录 分组
	 * */
	private void insertBaseDataEntryVal(List<List<PrimeRuleVal>> sortedValList, String effectEle) {
		// With nothing saved, the grid's existing row is left empty for the user to fill.
		if (CollectionUtils.isEmpty(sortedValList)) { return; }
		DynamicObjectCollection entryDOC = this.getModel().getEntryEntity("entry");
		for (int i = 0; i < sortedValList.size(); i++) {
			// Group i must land in row i. For example, three groups fill row 0, then add and fill
			// row 1, then add and fill row 2.
			if (i > 0) {
				// 默认有一条分录，从第二组数据起增加分录行
				entryDOC.addNew();
			}
			List<PrimeRuleVal> primeRuleVals = sortedValList.get(i);
			// 保存所有的基础资料id
			List<Long> primeRuleValList = primeRuleVals.stream().map(o -> Long.valueOf(o.getValue()))
					.collect(Collectors.toList());
			// The final else writes supplier groups, which covers SUPPLIERGROUP and any other
			// group element.
			if (PsdEffectEleEnum.PROJECTGROUP.getValue().equals(effectEle)) {
				this.getModel().setValue("groupproject", primeRuleValList.toArray(), i);
			} else if (PsdEffectEleEnum.PAYBILLTYPE.getValue().equals(effectEle)) {
				this.getModel().setValue("paybilltype", primeRuleValList.toArray(), i);
			} else if (PsdEffectEleEnum.FUNDFLOWITEM.getValue().equals(effectEle)) {
				this.getModel().setValue("fundflowitem", primeRuleValList.toArray(), i);
			} else {
				this.getModel().setValue("groupsupplier", primeRuleValList.toArray(), i);
			}
		}
	}

	// ------------------------------------------------组合分录数据------------------------------------------
	private List<PrimeRuleVal> getSortEntryData() {
		DynamicObjectCollection entryDOC = this.getModel().getEntryEntity("entry");

		// Rows are read in grid order with no filtering, so blank rows are sent too.
		List<PrimeRuleVal> valList = entryDOC.stream()
				.map(v -> new PrimeRuleVal(v.getString("sortname"), v.getString("sortvalue")))
				.collect(Collectors.toList());
		return valList;
	}

	private List<List<PrimeRuleVal>> getBaseDataEntryData(String effectEle) {
		DynamicObjectCollection entryDOC = this.getModel().getEntryEntity("entry");
		List<List<PrimeRuleVal>> sortedValList = new ArrayList<>(entryDOC.size());

		// The defaults target projects; the branches switch both the entry field and the entity
		// whose names are looked up.
		String entryRowName = "groupproject";
		String entityName = "bd_project";
		if (PsdEffectEleEnum.SUPPLIERGROUP.getValue().equals(effectEle)) {
			// 供应商组
			entryRowName = "groupsupplier";
			entityName = "bd_supplier";
		} else if (PsdEffectEleEnum.PAYBILLTYPE.getValue().equals(effectEle)) {
			// 付款单类型
			entryRowName = "paybilltype";
			entityName = "cas_paymentbilltype";
		} else if (PsdEffectEleEnum.FUNDFLOWITEM.getValue().equals(effectEle)) {
			// 资金流向项目
			entryRowName = "fundflowitem";
			entityName = "cas_fundflowitem";
		}
		// 查询分录中所有的基础资料id，生成id-name的map映射
		List<Long> baseDataAllIdList = new ArrayList<>(10);
		// Ids from all rows are gathered first, so names are fetched in one loadFromCache call
		// instead of one per row.
		for (int i = 0; i < entryDOC.size(); i++) {
			baseDataAllIdList.addAll(entryDOC.get(i).getDynamicObjectCollection(entryRowName).stream()
					.map(v -> v.getLong("fbasedataid_id")).collect(Collectors.toList()));
		}
		Map<Long, String> baseDataMap = new HashMap<>(16);
		if (EmptyUtil.isNoEmpty(baseDataAllIdList)) {
			Map<Object, DynamicObject> groupBaseDatas = TmcDataServiceHelper.loadFromCache(entityName, "id, name",
					new QFilter("id", "in", baseDataAllIdList).toArray());
			for (DynamicObject groupBaseData : groupBaseDatas.values()) {
				// The map is keyed by primary key cast to Long, which matches the long read from
				// fbasedataid_id below.
				baseDataMap.put((Long) groupBaseData.getPkValue(), groupBaseData.getString("name"));
			}
		}

		for (DynamicObject entryDO : entryDOC) {
			List<PrimeRuleVal> primeRuleValList = new ArrayList<>(10);
			DynamicObjectCollection contextDOC = entryDO.getDynamicObjectCollection(entryRowName);
			// Rows with no selection are skipped entirely. A selected id whose record is not
			// found, or whose name is empty, is dropped, so a selected row can still add an empty
			// group.
			if (contextDOC.size() > 0) {
				for (DynamicObject contextDO : contextDOC) {
					long baseDataId = contextDO.getLong("fbasedataid_id");
					String baseDataName = baseDataMap.get(baseDataId);
					if (EmptyUtil.isNoEmpty(baseDataName)) {
						// The name goes first and the id string second, the same order used when
						// building sort rows.
						primeRuleValList.add(new PrimeRuleVal(baseDataName, String.valueOf(baseDataId)));
					}
				}
				sortedValList.add(primeRuleValList);
			}
		}
		return sortedValList;
	}
}
