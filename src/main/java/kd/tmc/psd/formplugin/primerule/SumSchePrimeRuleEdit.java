/*
 * Edits a summary-schedule priority rule whose e_entry rows each pick an effect element and store
 * an ordering for it. Clicking e_setting opens psd_groupsortprime modally for the current row,
 * passing the element and its saved JSON. closedCallBack rebuilds a SumSchePrimeRule from the
 * returned JSON and writes its display text and JSON to the current row. Changing an element
 * clears that row's setting and rejects an element already used in another row. The u_org lookup
 * is limited to authorized organizations not chosen in other u_entry rows.
 */
package kd.tmc.psd.formplugin.primerule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.business.service.paysche.sumsche.data.SumSchePrimeRule;
import kd.tmc.psd.common.enums.PsdEffectEleEnum;

/**
 * 汇总排程优先规则编辑插件
 * */
public class SumSchePrimeRuleEdit extends AbstractBasePlugIn {
	/* 分组优先设置回传页面 */
	public static final String GROUPSORTRETURNBACK = "GROUPSORTRETURNBACK";

	/**
	 * 注册监听
	 * */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("e_setting");
		fillOrgF7();
	}

	/**
	 * org过滤模板 多选基础资料中排除已经选过的id
	 * */
	private void fillOrgF7() {
		IFormView view = getView();
		TmcViewInputHelper.addF7Filter(view, "u_org", evt -> {
			DynamicObjectCollection uEntryDOC = getModel().getEntryEntity("u_entry");
			IDataModel model = this.getModel();
			ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();

			// The organization range comes from TmcOrgDataHelper for the current user, the app and
			// this form's entity. It is also passed to the list as its range custom parameter.
			Long userPK = Long.valueOf(RequestContext.get().getUserId());
			String appId = this.getView().getFormShowParameter().getAppId();
			List<Long> orgIdSet = TmcOrgDataHelper.getAuthorizedBankOrgId(userPK, appId,
					model.getDataEntityType().getName(), "47156aff000000ac");
			showParameter.setCustomParam("range", orgIdSet);

			int row = evt.getRow();
			if (EmptyUtil.isNoEmpty(uEntryDOC)) {
				List<Long> yetChooseIdList = new ArrayList<>(10);
				for (int i = 0; i < uEntryDOC.size(); i++) {
					// Only rows other than the one being edited contribute their org id, and rows
					// with an empty org are skipped.
					if (i != row && EmptyUtil.isNoEmpty(uEntryDOC.get(i))
							&& EmptyUtil.isNoEmpty(uEntryDOC.get(i).getDynamicObject("u_org"))) {
						yetChooseIdList.add((Long) uEntryDOC.get(i).getDynamicObject("u_org").getPkValue());
					}
				}
				return new QFilter("id", "in", orgIdSet).and(new QFilter("id", "not in", yetChooseIdList));
			}
			// With no u_entry rows, only the authorization range applies.
			return new QFilter("id", "in", orgIdSet);
		});
	}

	/**
	 * 点击事件
	 * */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		switch (key) {
			case "e_setting":
			    IDataModel model = this.getModel();
				// Acts on the focused row of e_entry.
				int index = model.getEntryCurrentRowIndex("e_entry");
				DynamicObjectCollection entityDOC = getModel().getEntryEntity("e_entry");
				String effectEle = entityDOC.get(index).getString("e_effectelement");
				if (EmptyUtil.isEmpty(effectEle)) {
					this.getView().showTipNotification(ResManager.loadKDString("请选择影响因素。",
							"SumSchePrimeRuleEdit_1", "tmc-psd-formplugin", new Object[0]));
					return;
				}
				// The two date elements have no configurable order, so no dialog opens for them.
				if (PsdEffectEleEnum.EXPECTPAYDATE.getValue().equals(effectEle)
					|| PsdEffectEleEnum.APPLYDATE.getValue().equals(effectEle)) {
					return;
				}
			    String settingSaveJsonStr = entityDOC.get(index).getString("e_settingsave_TAG");
			    FormShowParameter fsp = new FormShowParameter();
			    fsp.setCustomParam("e_effectelement", effectEle);
				/* 分类优先级也和分组优先很像，可以直接复用 */
			    if (PsdEffectEleEnum.PROJECTSORT.getValue().equals(effectEle)
				     || PsdEffectEleEnum.SUPPLIERSORT.getValue().equals(effectEle)) {
					fsp.setCaption(ResManager.loadKDString("分类优先次序设置",
							"SumSchePrimeRuleEdit_2", "tmc-psd-formplugin", new Object[0]));
			    } else {
					fsp.setCaption(ResManager.loadKDString("分组优先次序设置",
							"SumSchePrimeRuleEdit_3", "tmc-psd-formplugin", new Object[0]));
			    }
			    fsp.setCustomParam("e_settingsave_TAG", settingSaveJsonStr);
			    // The action id lets closedCallBack ignore returns from other forms.
			    fsp.setCloseCallBack(new CloseCallBack(this, GROUPSORTRETURNBACK));
			    fsp.setFormId("psd_groupsortprime");
			    fsp.getOpenStyle().setShowType(ShowType.Modal);
			    this.getView().showForm(fsp);
				break;
			default:
			    break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		Object oldValue = changeData[0].getOldValue();
		int rowIndex = changeData[0].getRowIndex();

		// Compares references, so a value that is equal but a distinct object still goes on to the
		// switch.
		if (newValue == oldValue) { return; }
		switch (fieldKey) {
			case "e_effectelement":
				// A new element makes the old order meaningless, so the display text and the saved
				// JSON are cleared before the duplicate check.
				getModel().setValue("e_setting", null,rowIndex);
				getModel().setValue("e_settingsave_TAG", null,rowIndex);
				if (EmptyUtil.isNoEmpty(newValue)) {
					// 已经输入的值是否重复
					if (this.isRepeatEntryVal(fieldKey, newValue, rowIndex)) {
						// A duplicate is reset to empty and the user is told to pick again.
						getModel().setValue("e_effectelement", null,rowIndex);
						this.getView().showTipNotification(ResManager.loadKDString("此影响因素已存在，请重新选择。",
								"SumSchePrimeRuleEdit_4", "tmc-psd-formplugin", new Object[0]));
						return;
					}
				}
				break;
			case "e_setting":
				String newVal = (String) changeData[0].getNewValue();
				// Clearing the display text also clears the saved values, so the text and the
				// stored JSON stay in step.
				if (EmptyUtil.isEmpty(newVal)) {
					getModel().setValue("e_settingsave", null, rowIndex);
					getModel().setValue("e_settingsave_TAG", null, rowIndex);
				}
				break;
			default:
			    break;
		}
	}

	/**
	 * 已经填写的值，是否有重复
	 * fieldValue已经填写的值 fieldKey字段
	 * */
	private boolean isRepeatEntryVal(String fieldKey, Object fieldValue,int currRow) {
		DynamicObjectCollection entityDOC = this.getModel().getEntryEntity("e_entry");
		// A single row cannot repeat. Otherwise the other rows' values are compared with equals:
		// rows [A, B] with row 1 changed to A return true.
		if (entityDOC.size() > 1) {
			List<Object> yetInputEle = new ArrayList<>(10);
			for (int i = 0; i < entityDOC.size(); i++) {
				if (currRow != i) {
					yetInputEle.add(entityDOC.get(i).get(fieldKey));
				}
			}
			if (yetInputEle.contains(fieldValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭弹窗回调
	 * */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		Object returnData = e.getReturnData();
		IDataModel model = this.getModel();
		// The rule is written to whichever row is current when the dialog closes.
		int index = model.getEntryCurrentRowIndex("e_entry");
		// A close that returns no data, as with cancel, leaves the row unchanged.
		if (EmptyUtil.isNoEmpty(returnData)
				&& GROUPSORTRETURNBACK.equals(e.getActionId())) {
			Map<String, Object> data = (Map<String, Object>) returnData;

			String effectEle = (String) data.get("e_effectelement");
			String valJson = (String) data.get("e_settingsave_TAG");
			// 修改后的值根据json生成规则
			SumSchePrimeRule<?> rule = SumSchePrimeRule.createRuleFromJson(effectEle, valJson);

			// printVal supplies the readable text for the row. valToJson supplies the JSON that is
			// passed back in the next time the dialog opens.
			getModel().setValue("e_setting", rule.printVal(), index);
			getModel().setValue("e_settingsave_TAG", rule.valToJson(), index);
		}
	}
}
