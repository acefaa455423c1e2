package com.crm.opportunity.schemecard;

import com.crm.opportunity.domain.dto.SchemeCardDTO;
import com.crm.opportunity.domain.dto.SchemeCardDetailDTO;

import java.util.List;

/**
 * 商机方案卡服务接口。
 */
public interface OpportunitySchemeCardService {

    /** 查询商机下方案卡列表 */
    List<SchemeCardDTO> listCards(Long oppId);

    /** 查询单张方案卡详情（标准字段 + 动态字段值 + 模板字段清单） */
    SchemeCardDetailDTO getCardDetail(Long cardId);

    /**
     * 可选模板版本清单（新建方案卡时下拉选择模板版本用）。
     * 口径：由 {@code IOpportunitySchemeCardTemplateService#listSelectableVersions} 按商机所属部门给出。
     *
     * @param oppId 商机ID（用于按商机所属部门取适用范围）
     */
    List<SchemeCardDTO> listSelectableTemplates(Long oppId);

    /**
     * 保存方案卡。
     * <p>新建（dto.id==null）：必须传 templateId（单卡绑定一个模板版本），写卡 + 字段值，卡状态=填写中(1)；
     * 同商机同客户已有卡 → 拒存（一客户一卡，66009）；模板版本须在可选清单内（66007）；
     * 字段值 fieldKey 须属该版本显示字段（66007），必填校验后置到提交（submitCard）。
     * 编辑（dto.id!=null）：只改标准字段 + 整卡覆写动态字段值；
     * 已推送（status≥3）拒编辑（66010）；customerId/oppId 不可改（一客户一卡锚点）。
     * valuesJson 为动态字段值 JSON 数组（[{fieldKey,fieldValue}]）。
     *
     * @return 保存后的卡 ID
     */
    Long saveCard(SchemeCardDTO dto);

    /**
     * 提交方案卡（填写中 → 已提交，卡级动作）。
     * 提交前卡级必填校验：该卡绑定模板版本下 is_visible=1 且 is_required=1
     * 的所有字段都须有值（标准字段读主表、动态字段读值表）；为空不能提交，报 66007 列出缺失字段。
     * 状态机：填写中(1) → 已提交(2)；已推送(status≥3) 再提交 → 66010；已提交再提交 → 幂等（直接返回不重复变更）。
     */
    void submitCard(Long cardId, Long operatorId);
}
