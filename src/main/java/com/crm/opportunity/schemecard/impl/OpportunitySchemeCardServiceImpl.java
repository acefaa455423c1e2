/*
 * Manages scheme cards: each card ties one customer of an opportunity to one template version and
 * holds standard fields on the card row plus dynamic field values in a separate value table.
 * saveCard checks the input, parses and normalizes the dynamic values, then either creates a draft
 * card after a per-customer duplicate check and a selectable-template check, or rewrites an
 * existing card that has not been pushed. submitCard moves a draft to submitted only when every
 * visible required field of the bound version has a non-blank value. getCardDetail and submitCard
 * both read values through resolveFieldValue, so the detail view shows the same values that the
 * submit check tests.
 */
package com.crm.opportunity.schemecard.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.opportunity.constant.OpportunityConstants;
import com.crm.opportunity.domain.dto.SchemeCardDTO;
import com.crm.opportunity.domain.dto.SchemeCardDetailDTO;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityCustomer;
import com.crm.opportunity.domain.entity.OpportunitySchemeCard;
import com.crm.opportunity.domain.entity.OpportunitySchemeCardValue;
import com.crm.opportunity.mapper.OpportunityCustomerMapper;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.mapper.OpportunitySchemeCardMapper;
import com.crm.opportunity.mapper.OpportunitySchemeCardValueMapper;
import com.crm.opportunity.schemecard.OpportunitySchemeCardService;
import com.crm.rule.domain.entity.OpportunitySchemeCardField;
import com.crm.rule.domain.entity.OpportunitySchemeCardTemplate;
import com.crm.rule.service.IOpportunitySchemeCardTemplateService;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 方案卡服务实现（列表 / 详情 / 保存 / 提交）。
 * - saveCard 一卡一锚：同商机同客户已存在 → 拒存（一客户一卡）；
 * - 新建时 templateId 必填（单卡绑定模板版本）；
 * - 保存时校验字段值 fieldKey 必须属于该版本的显示字段；
 * - 编辑覆写：同一事务内删旧值行 + 插新值行。
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class OpportunitySchemeCardServiceImpl implements OpportunitySchemeCardService {

    /** 标准字段键（取自主表，不走值表）。 */
    static final String FIELD_KEY_BIDDING_FORM = "bidding_form";
    /**
     * These keys are matched in resolveFieldValue and rejected in normalizeValues, so a template
     * field using one of them is always read from the card row and never from the value table.
     */
    static final String FIELD_KEY_ENTER_STAGE = "enter_stage";
    static final String FIELD_KEY_SCHEME_BUDGET = "scheme_budget";

    /**
     * All dependencies are final and injected through the Lombok-generated constructor.
     */
    private final OpportunityMapper oppMapper;
    private final OpportunityCustomerMapper customerMapper;
    private final OpportunitySchemeCardMapper cardMapper;
    private final OpportunitySchemeCardValueMapper valueMapper;
    /**
     * Supplies both the selectable template versions for a department and the field list of a
     * version.
     */
    private final IOpportunitySchemeCardTemplateService schemeTemplateService;
    private final ObjectMapper objectMapper;

    @Override
    public List<SchemeCardDTO> listCards(Long oppId) {
        // Called only for its existence check, so an unknown opportunity raises CODE_OPP_NOT_EXIST
        // instead of returning an empty list.
        getOppOrThrow(oppId);
        List<OpportunitySchemeCard> cards = cardMapper.selectList(new LambdaQueryWrapper<OpportunitySchemeCard>()
                .eq(OpportunitySchemeCard::getOppId, oppId)
                .orderByAsc(OpportunitySchemeCard::getCreateTime));
        // Returning early skips the customer query when the opportunity has no cards.
        if (CollUtil.isEmpty(cards)) {
            return List.of();
        }
        // 应用层取关联客户快照名（按商机客户表一次查回内存映射）
        Map<Long, String> customerNames = customerNameMap(oppId);
        return cards.stream().map(card -> {
            SchemeCardDTO dto = SchemeCardDTO.fromEntity(card);
            // The name is null when the customer has no snapshot name or is no longer linked to
            // this opportunity.
            dto.setCustomerNameSnapshot(customerNames.get(card.getCustomerId()));
            return dto;
        }).collect(Collectors.toList());
    }

    @Override
    public SchemeCardDetailDTO getCardDetail(Long cardId) {
        OpportunitySchemeCard card = getCardByIdOrThrow(cardId);
        SchemeCardDTO base = SchemeCardDTO.fromEntity(card);
        // The name is looked up through the card's own opportunity, because the caller passes only
        // the card id.
        base.setCustomerNameSnapshot(customerNameMap(card.getOppId()).get(card.getCustomerId()));
        SchemeCardDetailDTO dto = SchemeCardDetailDTO.fromCardDTO(base);
        // 动态字段值（按 fieldKey 索引），标准字段从主表直接取
        Map<String, String> values = valueMapOf(card.getId());
        // 模板版本显示字段清单
        List<SchemeCardDetailDTO.FieldEntry> entries = new ArrayList<>();
        // Only visible fields are listed, in the order the template service returns them.
        for (OpportunitySchemeCardField field : visibleFieldsOf(card.getTemplateId())) {
            SchemeCardDetailDTO.FieldEntry entry = new SchemeCardDetailDTO.FieldEntry();
            entry.setSeqNo(field.getSeqNo());
            entry.setFieldKey(field.getFieldKey());
            entry.setFieldName(field.getFieldName());
            entry.setFieldType(field.getFieldType());
            entry.setIsRequired(field.getIsRequired());
            entry.setFieldValue(resolveFieldValue(card, field.getFieldKey(), values));
            entries.add(entry);
        }
        dto.setFields(entries);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long saveCard(SchemeCardDTO dto) {
        // 1. 入参校验：商机与客户必填，防不挂客户孤卡
        if (dto == null || dto.getOppId() == null || dto.getCustomerId() == null) {
            // This runs before any lookup, so a card can never be saved without both anchors.
            throw cardInvalid("方案卡保存参数缺失（商机与客户必填）");
        }
        Opportunity opp = getOppOrThrow(dto.getOppId());
        // 客户须为该商机挂载客户（一客户一卡锚点）
        OpportunityCustomer customer = customerMapper.selectOne(new LambdaQueryWrapper<OpportunityCustomer>()
                .eq(OpportunityCustomer::getOpportunityId, dto.getOppId())
                .eq(OpportunityCustomer::getCustomerId, dto.getCustomerId()));
        if (customer == null) {
            throw cardInvalid("关联客户不属于本商机（不允许无客户归属的孤立方案卡）");
        }
        // Parsing and normalizing happen before the branch, so both create and edit reject
        // malformed JSON, blank keys, standard keys and duplicates before anything is written.
        List<SchemeCardDTO.FieldValue> values = normalizeValues(parseValuesJson(dto.getValuesJson()));

        if (dto.getId() == null) {
            // 2a. 新建：一卡一锚查重（一客户在本商机下只能一张方案卡）
            OpportunitySchemeCard exist = cardMapper.selectOne(new LambdaQueryWrapper<OpportunitySchemeCard>()
                    .eq(OpportunitySchemeCard::getOppId, dto.getOppId())
                    .eq(OpportunitySchemeCard::getCustomerId, dto.getCustomerId()));
            // Any existing card for the same opportunity and customer blocks creation, whatever
            // its status.
            if (exist != null) {
                throw new BusinessErrorException(OpportunityConstants.CODE_SCHEME_CARD_DUPLICATE,
                        "该客户在本商机下已有方案卡（一客户一卡），请直接编辑原卡");
            }
            // 模板版本必填，且须在商机所属部门的可选清单内
            if (dto.getTemplateId() == null) {
                throw cardInvalid("新建方案卡须选择模板版本（templateId 必填）");
            }
            // The owner department is passed so the same list is used as in
            // listSelectableTemplates.
            OpportunitySchemeCardTemplate template = selectableTemplateOf(opp.getOwnerDeptId(), dto.getTemplateId());
            // The values are checked against the resolved version's visible fields, so a key that
            // belongs to another version fails here.
            validateValuesAgainstTemplate(template.getId(), values);
            OpportunitySchemeCard card = new OpportunitySchemeCard();
            card.setOppId(dto.getOppId());
            card.setCustomerId(dto.getCustomerId());
            card.setTemplateId(template.getId());
            // The version number is copied onto the card alongside the template id.
            card.setTemplateVersion(template.getVersionNo());
            card.setCardStatus(OpportunityConstants.CARD_STATUS_DRAFT); // 填写中（建卡初态）
            card.setSchemeBudget(dto.getSchemeBudget());
            card.setBiddingForm(dto.getBiddingForm());
            card.setEnterStage(dto.getEnterStage());
            card.setDeleteKey(0L);
            cardMapper.insert(card);
            // Values are written after the insert because they need the card id that the insert
            // fills in.
            replaceValues(card.getId(), values);
            return card.getId();
        }

        // 2b. 编辑覆写：校验归属
        OpportunitySchemeCard card = getCardByIdOrThrow(dto.getId());
        // The card must belong to the opportunity given in the request.
        if (!Objects.equals(card.getOppId(), dto.getOppId())) {
            throw cardInvalid("方案卡不属于该商机");
        }
        // 客户锚点不可变：customerId 须与库内一致
        if (!Objects.equals(card.getCustomerId(), dto.getCustomerId())) {
            throw cardInvalid("方案卡关联客户不可更换（一客户一卡锚点）");
        }
        // A null status is treated as editable. Only statuses at or above CARD_STATUS_PUSHED are
        // locked.
        if (card.getCardStatus() != null && card.getCardStatus() >= OpportunityConstants.CARD_STATUS_PUSHED) {
            throw new BusinessErrorException(OpportunityConstants.CODE_SCHEME_CARD_READONLY,
                    "已推送方案卡整卡只读，如需修改请新建方案卡");
        }
        // 字段值须属该卡已绑版本
        validateValuesAgainstTemplate(card.getTemplateId(), values);
        // The change object carries only the id and the three standard fields. Template, customer
        // and status are not set by this update.
        OpportunitySchemeCard change = new OpportunitySchemeCard();
        change.setId(card.getId());
        change.setSchemeBudget(dto.getSchemeBudget());
        change.setBiddingForm(dto.getBiddingForm());
        change.setEnterStage(dto.getEnterStage());
        cardMapper.updateById(change);
        // 动态字段值整卡覆写
        replaceValues(card.getId(), values);
        return card.getId();
    }

    @Override
    public List<SchemeCardDTO> listSelectableTemplates(Long oppId) {
        Opportunity opp = getOppOrThrow(oppId);
        // Each template is mapped to a DTO carrying only its id, name and version number.
        return schemeTemplateService.listSelectableVersions(opp.getOwnerDeptId()).stream().map(tpl -> {
            SchemeCardDTO dto = new SchemeCardDTO();
            dto.setTemplateId(tpl.getId());
            dto.setTemplateName(tpl.getTemplateName());
            dto.setTemplateVersion(tpl.getVersionNo());
            return dto;
        }).collect(Collectors.toList());
    }

    /** 选中模板版本必在可选清单内；否则 66007 方案卡校验拦截。 */
    private OpportunitySchemeCardTemplate selectableTemplateOf(Long ownerDeptId, Long templateId) {
        // templateId is non-null here because saveCard rejects a null value first. The filter
        // compares it by value against each selectable version id.
        return schemeTemplateService.listSelectableVersions(ownerDeptId).stream()
                .filter(tpl -> templateId.equals(tpl.getId()))
                .findFirst()
                .orElseThrow(() -> cardInvalid("所选模板版本不可用（须为发布中且适用范围命中商机所属部门），请重新选择"));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void submitCard(Long cardId, Long operatorId) {
        // 1. 入参校验
        if (cardId == null) {
            throw cardInvalid("方案卡提交参数缺失");
        }
        OpportunitySchemeCard card = getCardByIdOrThrow(cardId);
        // 2. 状态机（填写中 → 已提交）：已推送只读 / 已提交幂等
        if (card.getCardStatus() != null && card.getCardStatus() >= OpportunityConstants.CARD_STATUS_PUSHED) {
            throw new BusinessErrorException(OpportunityConstants.CODE_SCHEME_CARD_READONLY,
                    "已推送方案卡不可再提交");
        }
        // A card that is already submitted returns without repeating the required-field check.
        if (card.getCardStatus() != null && card.getCardStatus() == OpportunityConstants.CARD_STATUS_SUBMITTED) {
            return; // 已提交重复提交幂等，不改状态
        }
        // 3. 卡级必填校验（is_visible=1 且 is_required=1）：标准字段读主表、动态字段读值表，为空不能提交
        Map<String, String> values = valueMapOf(card.getId());
        List<String> missing = new ArrayList<>();
        for (OpportunitySchemeCardField field : visibleFieldsOf(card.getTemplateId())) {
            // A null isRequired is treated as optional.
            if (field.getIsRequired() == null || field.getIsRequired() != 1) {
                continue;
            }
            String filled = resolveFieldValue(card, field.getFieldKey(), values);
            if (StrUtil.isBlank(filled)) {
                missing.add(field.getFieldName());
            }
        }
        if (!missing.isEmpty()) {
            throw cardInvalid("提交前请填写必填字段：" + String.join("、", missing));
        }
        // 4. 落卡状态为已提交
        OpportunitySchemeCard change = new OpportunitySchemeCard();
        change.setId(card.getId());
        change.setCardStatus(OpportunityConstants.CARD_STATUS_SUBMITTED);
        cardMapper.updateById(change);
    }

    // ------------------------------------------------------------------ 内部工具

    private Opportunity getOppOrThrow(Long oppId) {
        Opportunity o = oppMapper.selectById(oppId);
        if (o == null) {
            throw new BusinessErrorException(OpportunityConstants.CODE_OPP_NOT_EXIST, "商机不存在或已被删除");
        }
        return o;
    }

    private OpportunitySchemeCard getCardByIdOrThrow(Long cardId) {
        OpportunitySchemeCard c = cardMapper.selectById(cardId);
        if (c == null) {
            throw new BusinessErrorException(OpportunityConstants.CODE_SCHEME_CARD_NOT_EXIST, "方案卡不存在或已被删除");
        }
        return c;
    }

    /** 商机客户快照名映射（customerId → 快照名），应用层填充用。 */
    private Map<Long, String> customerNameMap(Long oppId) {
        // Null names are dropped because Collectors.toMap rejects null values. If a customer
        // appears twice, the first name is kept.
        return customerMapper.selectList(new LambdaQueryWrapper<OpportunityCustomer>()
                        .eq(OpportunityCustomer::getOpportunityId, oppId))
                .stream()
                .filter(c -> c.getCustomerNameSnapshot() != null)
                .collect(Collectors.toMap(OpportunityCustomer::getCustomerId,
                        OpportunityCustomer::getCustomerNameSnapshot, (a, b) -> a));
    }

    /** 模板版本显示字段清单（只保留 is_visible=1）。 */
    private List<OpportunitySchemeCardField> visibleFieldsOf(Long templateVersionId) {
        // A null isVisible counts as hidden.
        return schemeTemplateService.listFieldsOfVersion(templateVersionId).stream()
                .filter(f -> f.getIsVisible() != null && f.getIsVisible() == 1)
                .collect(Collectors.toList());
    }

    /** 标准字段从主表取值，动态字段从值表 Map 取值。 */
    private String resolveFieldValue(OpportunitySchemeCard card, String fieldKey,
                                     Map<String, String> values) {
        return switch (fieldKey) {
            case FIELD_KEY_BIDDING_FORM -> card.getBiddingForm();
            case FIELD_KEY_ENTER_STAGE -> card.getEnterStage();
            // toPlainString gives the budget without an exponent, so a budget stored as 1E+5
            // resolves to "100000".
            case FIELD_KEY_SCHEME_BUDGET ->
                    card.getSchemeBudget() == null ? null : card.getSchemeBudget().toPlainString();
            default -> values.get(fieldKey);
        };
    }

    /** 卡 ID 对应的动态字段值映射（fieldKey → value）。 */
    private Map<String, String> valueMapOf(Long cardId) {
        // A null value is stored in the map as an empty string so that toMap accepts it.
        // StrUtil.isBlank still counts it as missing in submitCard.
        return valueMapper.selectList(new LambdaQueryWrapper<OpportunitySchemeCardValue>()
                        .eq(OpportunitySchemeCardValue::getCardId, cardId))
                .stream()
                .filter(v -> v.getFieldKey() != null)
                .collect(Collectors.toMap(OpportunitySchemeCardValue::getFieldKey,
                        v -> v.getFieldValue() == null ? "" : v.getFieldValue(), (a, b) -> a));
    }

    /**
     * 字段值入参归一化：fieldKey 非空且不重复；落值表的 fieldKey 不得命中标准字段键（标准字段走主表）。
     * 空数组 → 空清单（编辑传 [] 即清空全部动态值）。
     */
    private List<SchemeCardDTO.FieldValue> normalizeValues(List<SchemeCardDTO.FieldValue> values) {
        // A null or empty input gives an immutable empty list.
        if (CollUtil.isEmpty(values)) {
            return List.of();
        }
        Set<String> seen = new HashSet<>();
        List<SchemeCardDTO.FieldValue> result = new ArrayList<>();
        for (SchemeCardDTO.FieldValue v : values) {
            if (v == null || StrUtil.isBlank(v.getFieldKey())) {
                throw cardInvalid("字段值的字段键不能为空");
            }
            String key = v.getFieldKey();
            // Standard keys are refused so their values are set only through the card's own
            // fields.
            if (FIELD_KEY_BIDDING_FORM.equals(key) || FIELD_KEY_ENTER_STAGE.equals(key)
                    || FIELD_KEY_SCHEME_BUDGET.equals(key)) {
                throw cardInvalid("结构化字段（招标形式/介入阶段/方案预算金额）请填主表字段，勿入动态字段值");
            }
            // Example: with [{fieldKey a, fieldValue 1}, {fieldKey a, fieldValue 2}], the second
            // entry fails here because a is already in seen.
            if (!seen.add(key)) {
                throw cardInvalid("字段值重复上送：" + key);
            }
            result.add(v);
        }
        return result;
    }

    /** 字段值 fieldKey 必须属该版本显示字段（防非版本字段写入值表）。 */
    private void validateValuesAgainstTemplate(Long templateVersionId, List<SchemeCardDTO.FieldValue> values) {
        // With no values, the template field lookup is skipped.
        if (values.isEmpty()) {
            return;
        }
        Set<String> visibleKeys = visibleFieldsOf(templateVersionId).stream()
                .map(OpportunitySchemeCardField::getFieldKey)
                .collect(Collectors.toSet());
        for (SchemeCardDTO.FieldValue v : values) {
            if (!visibleKeys.contains(v.getFieldKey())) {
                throw cardInvalid("字段不属于绑定模板版本的显示字段：" + v.getFieldKey());
            }
        }
    }

    /** 覆写卡的动态字段值：删旧值行 + 插入新传值（空值跳过不落行）。 */
    private void replaceValues(Long cardId, List<SchemeCardDTO.FieldValue> values) {
        // Every old row for the card is deleted first. Because the callers are transactional, a
        // failed insert also undoes this delete.
        valueMapper.delete(new LambdaQueryWrapper<OpportunitySchemeCardValue>()
                .eq(OpportunitySchemeCardValue::getCardId, cardId));
        for (SchemeCardDTO.FieldValue v : values) {
            // A blank value produces no row, so resolveFieldValue then returns null for that key,
            // and submitCard reports it as missing if the field is required.
            if (StrUtil.isBlank(v.getFieldValue())) {
                continue;
            }
            OpportunitySchemeCardValue row = new OpportunitySchemeCardValue();
            row.setCardId(cardId);
            row.setFieldKey(v.getFieldKey());
            row.setFieldValue(v.getFieldValue());
            valueMapper.insert(row);
        }
    }

    /** 解析 valuesJson（动态字段值 JSON 数组）；空/null → 空清单；格式非法 → 66007。 */
    private List<SchemeCardDTO.FieldValue> parseValuesJson(String valuesJson) {
        // A blank or null string counts as no dynamic values.
        if (StrUtil.isBlank(valuesJson)) {
            return List.of();
        }
        try {
            return objectMapper.readValue(valuesJson, new TypeReference<List<SchemeCardDTO.FieldValue>>() {
            });
        } catch (Exception e) {
            // Only the exception message is logged. The caller gets a CODE_SCHEME_CARD_INVALID
            // error with a sample of the expected format.
            log.warn("valuesJson 解析失败：{}", e.getMessage());
            throw cardInvalid("动态字段值格式不合法，需为 JSON 数组：[{\"fieldKey\":\"...\",\"fieldValue\":\"...\"}]");
        }
    }

    /**
     * This only builds the exception. Each caller decides whether to throw it.
     */
    private BusinessErrorException cardInvalid(String message) {
        return new BusinessErrorException(OpportunityConstants.CODE_SCHEME_CARD_INVALID, message);
    }
}
