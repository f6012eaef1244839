/*
 * Wraps each remote service call the client makes in a static method that returns a typed result.
 * Most methods either put request parameters into a string map from Ext.createParamMap or pass a
 * filter object. They send this to DataPortal.Get together with a ServiceType name, and sometimes
 * a page index and size, then use fastjson to turn the returned JSON text into a FetchResult of
 * the matching domain type. The two save overloads send an entity or a list through
 * DataPortal.SaveByString instead. No state is kept between calls; the one ordering rule is in
 * getSysConfig, which turns the Ext compression option off around its request and back on
 * afterwards. When the service returns no usable text, most methods return null rather than an
 * empty result, so callers must check for null.
 */
package com.ixrefen.client.tool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixrefen.common.Convert;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.AppNumber;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.CategoryInfo;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ContractInfo;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FlowNode;
import com.ixrefen.domain.FlowParameter;
import com.ixrefen.domain.FullTextSearchFilter;
import com.ixrefen.domain.GoalConfig;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InitInfo;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KpiInfo;
import com.ixrefen.domain.KpiLog;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.MessageDataInfo;
import com.ixrefen.domain.MessageInfo;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domain.PersonalGroup;
import com.ixrefen.domain.PriceInfo;
import com.ixrefen.domain.ProductInfo;
import com.ixrefen.domain.RemarkInfo;
import com.ixrefen.domain.RightInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.SalesRegisterInfo;
import com.ixrefen.domain.ScheduleCoInfo;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domain.ScheduleMonthInfo;
import com.ixrefen.domain.SearchInfo;
import com.ixrefen.domain.SelectEmployeeFilter;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.SignInInfo;
import com.ixrefen.domain.SignInfo;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.TreeInfo;
import com.ixrefen.domain.WorkFlowInfo;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;
import com.ixrefen.domainbase.User;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields, so its methods can be called in any order without setup here, and each builds
 * its own parameter map on every call. Most methods share one shape. The anonymous TypeReference
 * subclass keeps the generic FetchResult<T> argument visible to fastjson at runtime, which a plain
 * Class object cannot carry because of type erasure.
 */
public final class DataHelper {

    /**
     * Sends the message type to the read-state service and returns the parsed reply, or null when
     * the reply text is null or empty; the caller reads the outcome from the returned FetchResult.
     */
    public static FetchResult<EmptyEntity> UpdateMessageTypeReadState(String messageType) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("messageType", messageType);
        // Stays null unless the reply has text, so null here means no content came back, not an
        // empty list of entities.
        FetchResult<EmptyEntity> result = null;
        String content = DataPortal.Get(ServiceType.UpdateMessageTypeReadState.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            // The trailing braces create an anonymous subclass, which is what lets the generic
            // type argument survive to runtime so fastjson builds a FetchResult<EmptyEntity> with
            // typed entities.
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmptyEntity>>() {
            });
        }
        return result;
    }

    /**
     * Runs a full-text search with the filter object itself as the request rather than a key-value
     * map, always asking for 10 items per page. The page argument picks which block of 10; with 1
     * as the first page, as elsewhere in this class, page 3 covers items 21 to 30.
     */
    public static FetchResult<SearchInfo> search(FullTextSearchFilter ftSearch, int page) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<SearchInfo> result = null;
        String content = DataPortal.Get(ServiceType.MobileFullSearch.toString(), ftSearch, page, 10);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SearchInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches one page of employees matching the filter; pageIndex and pageSize pass through
     * unchanged, so any range checks are left to the caller or the service.
     */
    public static FetchResult<EmployeeInfo> GetEmployeeInfoList(SelectEmployeeFilter filter, int pageIndex,
            int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<EmployeeInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetEmployeeInfoList.toString(), filter, pageIndex, pageSize);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmployeeInfo>>() {
            });
        }
        return result;
    }

    /**
     * Requests the personal groups of the given type; the key goes out as "GroupType" with that
     * exact casing.
     */
    public static FetchResult<PersonalGroup> GetPersonalGroupList(String GroupType) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("GroupType", GroupType);
        FetchResult<PersonalGroup> result = null;
        String content = DataPortal.Get(ServiceType.GetPersonalGroupList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<PersonalGroup>>() {
            });
        }
        return result;
    }

    /**
     * Adds no parameters of its own to the map and returns the reply parsed as AppNumber entries.
     */
    public static FetchResult<AppNumber> getIndexNumber() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<AppNumber> result = null;
        String content = DataPortal.Get(ServiceType.GetIndexNumber.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<AppNumber>>() {
            });
        }
        return result;
    }

    /**
     * Calls the GetDataDetailRight service, not one named after this method, for the rights on the
     * object of objectType identified by typeID.
     */
    public static FetchResult<RightInfo> GetDataLimit(String objectType, String typeID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("objectType", objectType);
        keyValuePairs.put("typeID", typeID);
        FetchResult<RightInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetDataDetailRight.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<RightInfo>>() {
            });
        }
        return result;
    }

    /**
     * Lists the attachments tied to the object given by type and typeId.
     */
    public static FetchResult<AnnexInfo> GetAnnexList(String type, String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("type", type);
        keyValuePairs.put("typeId", typeId);
        FetchResult<AnnexInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetAnnexList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<AnnexInfo>>() {
            });
        }
        return result;
    }

    /**
     * Loads the template configuration for the given ServiceTypeID from the
     * GetServiceProcessConfig service.
     */
    public static FetchResult<TemplateConfig> GetServiceProcessConfig(String ServiceTypeID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("ServiceTypeID", ServiceTypeID);
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.GetServiceProcessConfig.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Lists schedules linked to a main object; the arguments go out under the keys MainObjectType
     * and MainObjectID rather than under the parameter names.
     */
    public static FetchResult<ScheduleCoInfo> GetCoScheduleList(String objectType, String typeID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("MainObjectType", objectType);
        keyValuePairs.put("MainObjectID", typeID);
        FetchResult<ScheduleCoInfo> result = null;
        // Always asks for page 1 with a page size of 10000, so one call returns at most 10000 rows
        // and nothing past that is ever fetched.
        String content = DataPortal.Get(ServiceType.GetCoScheduleList.toString(), keyValuePairs, 1, 10000);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ScheduleCoInfo>>() {
            });
        }
        return result;
    }

    /**
     * Builds one of two different requests depending on the isAttention flag. isAttention must not
     * be null, because equals is called on it directly.
     */
    public static FetchResult<ServiceInfo> GetServiceList(String isAttention, String BeginDate, String EndDate,
            String StyleTypeID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        // With "0" the request is a dated query carrying the dates, the style and an empty keyword
        // string. Any other value, say "1", sends only IsAttention=1, so BeginDate, EndDate and
        // StyleTypeID are left out of the request entirely.
        if (isAttention.equals("0")) {
            keyValuePairs.put("BeginDate", BeginDate);
            keyValuePairs.put("EndDate", EndDate);
            keyValuePairs.put("Keywords", "");
            keyValuePairs.put("StyleTypeID", StyleTypeID);
        } else {
            keyValuePairs.put("IsAttention", isAttention);
        }
        FetchResult<ServiceInfo> result = null;
        // Page 1 with a page size of 1000 caps the list at 1000 entries per call.
        String content = DataPortal.Get(ServiceType.GetServiceList.toString(), keyValuePairs, 1, 1000);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ServiceInfo>>() {
            });
        }
        return result;
    }

    /**
     * Lists fees between the two dates filtered by Status. Keywords always goes out as an empty
     * string, so this method offers no keyword filtering, and the single 1000-row page caps the
     * result.
     */
    public static FetchResult<FeeInfo> GetFeeList(String BeginDate, String EndDate, String Status) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("BeginDate", BeginDate);
        keyValuePairs.put("EndDate", EndDate);
        keyValuePairs.put("Keywords", "");
        keyValuePairs.put("Status", Status);
        FetchResult<FeeInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetFeeList.toString(), keyValuePairs, 1, 1000);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<FeeInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches a template configuration from GetFeeAddConfig; no parameters are added to the map.
     */
    public static FetchResult<TemplateConfig> GetFeeAddConfig() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.GetFeeAddConfig.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Fetches the template configuration for the given SalesTypeID from GetProcessNoteConfig.
     */
    public static FetchResult<TemplateConfig> GetProcessNoteConfig(String SalesTypeID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("SalesTypeID", SalesTypeID);
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.GetProcessNoteConfig.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Same request shape as GetFeeList, aimed at activities: both dates, an empty Keywords, the
     * Status, and the first page of up to 1000 rows.
     */
    public static FetchResult<ActivityInfo> GetActivityList(String BeginDate, String EndDate, String Status) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("BeginDate", BeginDate);
        keyValuePairs.put("EndDate", EndDate);
        keyValuePairs.put("Keywords", "");
        keyValuePairs.put("Status", Status);
        FetchResult<ActivityInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetActivityList.toString(), keyValuePairs, 1, 1000);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ActivityInfo>>() {
            });
        }
        return result;
    }

    /**
     * Loads the activity field template for one style. The key is "styleTypeId" in this casing,
     * unlike the "StyleTypeID" key used by the list methods.
     */
    public static FetchResult<TemplateConfig> GetActivityField(String styleTypeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("styleTypeId", styleTypeId);
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.GetActivityField.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Like GetServiceList, this branches on isAttention, which must not be null.
     */
    public static FetchResult<SaleTaskInfo> GetSalesTaskList(String isAttention, String BeginDate, String EndDate,
            String styleId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        // Dates and an empty Keywords go out only for "0"; any other flag sends IsAttention
        // instead.
        if (isAttention.equals("0")) {
            keyValuePairs.put("BeginDate", BeginDate);
            keyValuePairs.put("EndDate", EndDate);
            keyValuePairs.put("Keywords", "");
        } else {
            keyValuePairs.put("IsAttention", isAttention);
        }
        // The style filter is added after the branch, so it is sent in both cases. With
        // isAttention "1" and styleId "5", the map holds IsAttention=1 and StyleTypeID=5.
        keyValuePairs.put("StyleTypeID", styleId);
        FetchResult<SaleTaskInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetSalesTaskList.toString(), keyValuePairs, 1, 1000);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SaleTaskInfo>>() {
            });
        }
        return result;
    }

    /**
     * Lists sales tasks linked to a main object, using the same fixed page 1 and page size of
     * 10000 as GetCoScheduleList.
     */
    public static FetchResult<SaleTaskInfo> GetCoSalesTaskList(String MainObjectType, String mainObjectID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("MainObjectType", MainObjectType);
        keyValuePairs.put("MainObjectID", mainObjectID);
        FetchResult<SaleTaskInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetCoSalesTaskList.toString(), keyValuePairs, 1, 10000);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SaleTaskInfo>>() {
            });
        }
        return result;
    }

    /**
     * Loads the sales task template for one style, sent under the lower-case "styleTypeId" key.
     */
    public static FetchResult<TemplateConfig> GetSalesTaskConfig(String styleTypeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("styleTypeId", styleTypeId);
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.GetSalesTaskConfig.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Fetches activity styles as id-name pairs.
     */
    public static FetchResult<IdNamePair> GetActivityStyleList() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<IdNamePair> result = null;
        String content = DataPortal.Get(ServiceType.GetActivityStyleList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<IdNamePair>>() {
            });
        }
        return result;
    }

    /**
     * Sends the login request with a device type of "1" and an empty device id. No user name or
     * password is added in this method.
     */
    public static FetchResult<User> loginIn() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.deviceType.toString(), "1");
        keyValuePairs.put(Keys.deviceId.toString(), "");
        FetchResult<User> result = null;
        String content = DataPortal.Get(ServiceType.UserLogin.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<User>>() {
            });
        }
        return result;
    }

    /**
     * Returns a plain boolean instead of a FetchResult, so any message the service sends back is
     * dropped.
     */
    public static boolean logout(String typeId) {
        boolean success = false;
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        keyValuePairs.put(Keys.deviceType.toString(), "1");
        keyValuePairs.put(Keys.deviceId.toString(), "");
        String content = DataPortal.Get(ServiceType.Logout.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            FetchResult<EmptyEntity> result = JSON.parseObject(content, new TypeReference<FetchResult<EmptyEntity>>() {
            });
            // Gives true only when the reply had text, parsed to a non-null result and had
            // IsSuccess set. An empty reply and IsSuccess false both leave the method returning
            // false.
            if (result != null && result.IsSuccess) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Fetches the default task creator as EmployeeInfo entries, with no parameters added.
     */
    public static FetchResult<EmployeeInfo> getDefaultTaskCreator() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<EmployeeInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetDefaultTaskCreator.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmployeeInfo>>() {
            });
        }
        return result;
    }

    /**
     * Loads a template configuration from AddLinkManView, with no parameters added.
     */
    public static FetchResult<TemplateConfig> addLinkManView() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.AddLinkManView.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Fetches the id-name pairs of the enumeration named by enumType.
     */
    public static FetchResult<IdNamePair> getEnumInfo(String enumType) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("enumType", enumType);
        FetchResult<IdNamePair> result = null;
        String content = DataPortal.Get(ServiceType.GetEnumInfo.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<IdNamePair>>() {
            });
        }
        return result;
    }

    /**
     * Lists the remarks on one object, identified by ObjectType and ObjectTypeID.
     */
    public static FetchResult<RemarkInfo> GetCommentList(String ObjectType, String ObjectTypeID) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("ObjectType", ObjectType);
        keyValuePairs.put("ObjectTypeID", ObjectTypeID);
        FetchResult<RemarkInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetCommentList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<RemarkInfo>>() {
            });
        }
        return result;
    }

    /**
     * Lists sign-ins between the two dates for the creator id, which is sent under the key
     * "Creator".
     */
    public static FetchResult<SignInInfo> GetSignInList(String CreatorId, String BeginDate, String EndDate,
            String SignInRange) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.BeginDate.toString(), BeginDate);
        keyValuePairs.put(Keys.EndDate.toString(), EndDate);
        keyValuePairs.put("Creator", CreatorId);
        // Department, UserGroup and Keywords always go out empty, so only the creator, the dates
        // and SignInRange narrow the list.
        keyValuePairs.put("Department", "");
        keyValuePairs.put("UserGroup", "");
        keyValuePairs.put("Keywords", "");
        keyValuePairs.put("SignInRange", SignInRange);
        FetchResult<SignInInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetSignInList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SignInInfo>>() {
            });
        }
        return result;
    }

    /**
     * OnlyHaveNoRead is passed through as a string; this method does not check its value.
     */
    public static FetchResult<MessageDataInfo> GetMessageData(String OnlyHaveNoRead) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.OnlyHaveNoRead.toString(), OnlyHaveNoRead);
        FetchResult<MessageDataInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetMessageData.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<MessageDataInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through the messages under one ParentID ten at a time; the page size is fixed and only
     * pageIndex varies.
     */
    public static FetchResult<MessageInfo> GetMessageDataDetail(String ParentID, int pageIndex) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.ParentID.toString(), ParentID);
        FetchResult<MessageInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetMessageDataDetail.toString(), keyValuePairs, pageIndex,
                10);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<MessageInfo>>() {
            });
        }
        return result;
    }

    /**
     * Calls GetCheckSignInOrOut with no parameters added and returns SignInfo entries.
     */
    public static FetchResult<SignInfo> getCheckSignInOrOut() {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        FetchResult<SignInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetCheckSignInOrOut.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SignInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches a single column's CategoryInfo by columnTypeId.
     */
    public static FetchResult<CategoryInfo> getBbsOnlyColumnInfo(String columnTypeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.columnTypeId.toString(), columnTypeId);
        FetchResult<CategoryInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetBbsOnlyColumnInfo.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<CategoryInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches start-up configuration with versionType "1". Unlike most methods here, any exception
     * from the request or the parse is caught and turned into a null return, so null can mean
     * either no content or a failure.
     */
    public static FetchResult<InitInfo> getSysConfig() {
        // Compression is switched off for the LoginBeforeInit request and is switched back on only
        // after the request has finished, whether or not it failed. Any change that moves calls
        // around here has to keep that order.
        Ext.setCompressOption(false);
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.versionType.toString(), "1");
        FetchResult<InitInfo> result = null;
        try {
            String content = DataPortal.Get(ServiceType.LoginBeforeInit.toString(), keyValuePairs);
            if (Ext.isNotNullOrEmpty(content)) {
                result = JSON.parseObject(content, new TypeReference<FetchResult<InitInfo>>() {
                });
            }
        } catch (Exception e) {
            // Compression is turned back on before this early return.
            Ext.setCompressOption(true);
            return null;
        }
        Ext.setCompressOption(true);
        return result;
    }

    /**
     * Builds the permission query from up to four optional arguments. An argument that is null or
     * empty is left out of the map instead of being sent blank; with only objectType "X" and
     * typeId "7" given, the request carries just those two keys.
     */
    public static FetchResult<PermissionInfo> GetLimit(String objectType, String createTypeId, String style,
            String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        if (Ext.isNotNullOrEmpty(objectType)) {
            keyValuePairs.put(Keys.objectType.toString(), objectType);
        }
        if (Ext.isNotNullOrEmpty(createTypeId)) {
            keyValuePairs.put(Keys.createTypeId.toString(), createTypeId);
        }
        if (Ext.isNotNullOrEmpty(style)) {
            keyValuePairs.put(Keys.style.toString(), style);
        }
        if (Ext.isNotNullOrEmpty(typeId)) {
            keyValuePairs.put(Keys.typeId.toString(), typeId);
        }
        FetchResult<PermissionInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetPurviewInfo.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<PermissionInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches the score log, sending all four arguments unchanged under their Keys names.
     */
    public static FetchResult<KpiLog> GetScoreLog(String taskCreatorTypeID, String taskType, String kpiTypeId,
            String targetDate) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.taskCreatorTypeID.toString(), taskCreatorTypeID);
        keyValuePairs.put(Keys.taskType.toString(), taskType);
        keyValuePairs.put(Keys.kpiTypeId.toString(), kpiTypeId);
        keyValuePairs.put(Keys.targetDate.toString(), targetDate);
        FetchResult<KpiLog> result = null;
        String content = DataPortal.Get(ServiceType.GetScoreLog.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<KpiLog>>() {
            });
        }
        return result;
    }

    /**
     * Fetches GoalConfig entries for the given flag from GetWriteGoalBeforeInfo.
     */
    public static FetchResult<GoalConfig> GetWriteGoalBeforeInfo(String flag) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.flag.toString(), flag);
        FetchResult<GoalConfig> result = null;
        String content = DataPortal.Get(ServiceType.GetWriteGoalBeforeInfo.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<GoalConfig>>() {
            });
        }
        return result;
    }

    /**
     * Lists the categories of a column type under parentId.
     */
    public static FetchResult<CategoryInfo> getCategoryList(String columType, String parentId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.columType.toString(), columType);
        keyValuePairs.put(Keys.parentId.toString(), parentId);
        FetchResult<CategoryInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetCategoryList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<CategoryInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches the columns for one user from the GetBbsColumn service.
     */
    public static FetchResult<CategoryInfo> getColumns(String userTypeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        FetchResult<CategoryInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetBbsColumn.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<CategoryInfo>>() {
            });
        }
        return result;
    }

    /**
     * Lists messages matching keyWords; the local named entity holds the whole FetchResult, not a
     * single entity.
     */
    public static FetchResult<MessageInfo> getMessage(String keyWords) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.keyWords.toString(), keyWords);
        FetchResult<MessageInfo> entity = null;
        String content = DataPortal.Get(ServiceType.GetCrmMessageList.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            entity = JSON.parseObject(content, new TypeReference<FetchResult<MessageInfo>>() {
            });
        }
        return entity;
    }

    /**
     * Calls the read-state service with typeIds sent as one string under msgIdStr, so the caller
     * has to build whatever combined form the service expects.
     */
    public static FetchResult<EmptyEntity> updateMessage(String typeIds) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.msgIdStr.toString(), typeIds);
        FetchResult<EmptyEntity> result = null;
        String content = DataPortal.Get(ServiceType.UpdateMessageReadState.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmptyEntity>>() {
            });
        }
        return result;
    }

    /**
     * Pages through contacts. keyWords is always sent, even when null or empty, while
     * interunitTypeID is added only when it has text.
     */
    public static FetchResult<LinkManInfo> GetLinkManList(String keyWords, String interunitTypeID, int pageIndex,
            int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.keyWords.toString(), keyWords);
        if (Ext.isNotNullOrEmpty(interunitTypeID)) {
            keyValuePairs.put("interunitTypeID", interunitTypeID);
        }
        FetchResult<LinkManInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetLinkManList.toString(), keyValuePairs, pageIndex, pageSize);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<LinkManInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through products. The keyword key here is the literal "Keywords" rather than the Keys
     * member used by other keyword searches.
     */
    public static FetchResult<ProductInfo> GetProductList(String keyWords, int pageIndex, int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put("Keywords", keyWords);
        FetchResult<ProductInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetProductList.toString(), keyValuePairs, pageIndex, pageSize);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ProductInfo>>() {
            });
        }
        return result;
    }

    /**
     * Loads the GetWorkFlowCheckInfo reply for one typeId as FlowParameter entries.
     */
    public static FetchResult<FlowParameter> getNode(String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        FetchResult<FlowParameter> result = null;
        String content = DataPortal.Get(ServiceType.GetWorkFlowCheckInfo.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<FlowParameter>>() {
            });
        }
        return result;
    }

    /**
     * Asks for the node that follows nodeId in the flow for typeId; action is sent under the
     * opinion key.
     */
    public static FetchResult<FlowNode> getNextNode(String typeId, String nodeId, String action) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        keyValuePairs.put(Keys.nodeId.toString(), nodeId);
        keyValuePairs.put(Keys.opinion.toString(), action);
        FetchResult<FlowNode> result = null;
        String content = DataPortal.Get(ServiceType.GetWorkFlowNextNodeInfo.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<FlowNode>>() {
            });
        }
        return result;
    }

    /**
     * Returns the EmployeeInfo entries that GetBbsCheckAndSign gives for the column.
     */
    public static FetchResult<EmployeeInfo> getBbsCheckAndSign(String columnTypeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.columnTypeId.toString(), columnTypeId);
        FetchResult<EmployeeInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetBbsCheckAndSign.toString(), keyValuePairs);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmployeeInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through units matching type and keyWords. Exceptions thrown while building, sending or
     * parsing are caught and returned as a FetchResult with IsSuccess false and Msg set to the
     * exception message, which may itself be null.
     */
    public static FetchResult<InterunitInfo> GetCustomer(String type, String keyWords, int pageIndex, int pageSize) {
        FetchResult<InterunitInfo> result = null;
        try {
            HashMap<String, String> keyValuePairs = Ext.createParamMap();
            keyValuePairs.put(Keys.type.toString(), type);
            keyValuePairs.put(Keys.keyWords.toString(), keyWords);
            String content = DataPortal.Get(ServiceType.GetInterunitList.toString(), keyValuePairs, pageIndex, pageSize);
            // An empty reply still leaves the result null, so a caller can get null, a failed
            // result built below, or a parsed reply.
            if (Ext.isNotNullOrEmpty(content)) {
                result = JSON.parseObject(content, new TypeReference<FetchResult<InterunitInfo>>() {
                });
            }
        } catch (Exception ex) {
            result = new FetchResult<>();
            result.IsSuccess = false;
            result.Msg = ex.getMessage();
        }
        return result;
    }

    /**
     * Pages through the articles of one column. The user id is sent under employeeTypeId and the
     * column id under typeId, so the key names differ from the parameter names.
     */
    public static FetchResult<BbsTopicInfo> getColumnArticle(String userTypeId, String columnTypeId, String keyWords,
            int pageIndex, int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.employeeTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.typeId.toString(), columnTypeId);
        keyValuePairs.put(Keys.keyWords.toString(), keyWords);
        String content = DataPortal.Get(ServiceType.GetColumnNews.toString(), keyValuePairs, pageIndex, pageSize);
        FetchResult<BbsTopicInfo> result = null;
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<BbsTopicInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches tree data for type and coTempleateId; the spelling coTempleateId is the same in the
     * parameter and in the Keys member.
     */
    public static FetchResult<TreeInfo> getTreeData(String type, String coTempleateId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.type.toString(), type);
        keyValuePairs.put(Keys.coTempleateId.toString(), coTempleateId);
        String content = DataPortal.Get(ServiceType.SelectTreeInfo.toString(), keyValuePairs);
        FetchResult<TreeInfo> result = null;
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TreeInfo>>() {
            });
        }
        return result;
    }

    /**
     * Returns only the first FieldDef of the reply. It returns null when there is no reply, when
     * parsing gives null, or when the entity list is empty; any further entities, the success flag
     * and the message are dropped.
     */
    public static FieldDef GetLinkManDetail(String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        FieldDef data = null;
        String content = DataPortal.Get(ServiceType.GetLinkManDetail.toString(), keyValuePairs);
        // Only null is tested here and in the methods below that use this form, so an empty string
        // still reaches the parser, unlike the methods that use Ext.isNotNullOrEmpty.
        if (content != null) {
            FetchResult<FieldDef> result = JSON.parseObject(content, new TypeReference<FetchResult<FieldDef>>() {
            });
            if (result != null && Ext.isNotNullOrEmpty(result.Entities)) {
                data = result.Entities.get(0);
            }
        }
        return data;
    }

    /**
     * Fetches one article's detail by typeId and keeps the whole FetchResult.
     */
    public static FetchResult<BbsTopicInfo> getArticleDetail(String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        FetchResult<BbsTopicInfo> result = null;
        String content = DataPortal.Get(ServiceType.NewsDetail.toString(), keyValuePairs);
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<BbsTopicInfo>>() {
            });
        }
        return result;
    }

    /**
     * Loads a template configuration for a style, sending both its id and its name.
     */
    public static FetchResult<TemplateConfig> AddInterunitView(String styleTypeId, String styleName) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.styleTypeId.toString(), styleTypeId);
        keyValuePairs.put(Keys.styleName.toString(), styleName);
        FetchResult<TemplateConfig> result = null;
        String content = DataPortal.Get(ServiceType.AddInterunitView.toString(), keyValuePairs);
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<TemplateConfig>>() {
            });
        }
        return result;
    }

    /**
     * Fetches one unit's detail by typeId as a full FetchResult rather than unwrapping the first
     * entity as GetLinkManDetail does.
     */
    public static FetchResult<InterunitInfo> GetInterunitDetail(String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        FetchResult<InterunitInfo> data = null;
        String content = DataPortal.Get(ServiceType.GetInterunitDetail.toString(), keyValuePairs);
        if (content != null) {
            data = JSON.parseObject(content, new TypeReference<FetchResult<InterunitInfo>>() {
            });
        }
        return data;
    }

    /**
     * Fetches a user's schedules between beginDate and endDate, always with includeRoutineWork set
     * to "0".
     */
    public static FetchResult<ScheduleInfo> getWeekSchedule(String userTypeId, String userName, String beginDate,
            String endDate) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.userName.toString(), userName);
        keyValuePairs.put(Keys.beginDate.toString(), beginDate);
        keyValuePairs.put(Keys.endDate.toString(), endDate);
        keyValuePairs.put(Keys.includeRoutineWork.toString(), "0");
        String content = DataPortal.Get(ServiceType.GetWeekSchedule.toString(), keyValuePairs);
        FetchResult<ScheduleInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ScheduleInfo>>() {
            });
        }
        return result;
    }

    /**
     * schemeId is the only int parameter. Convert.toString turns it into text sent under
     * kpiTypeId, so 3 goes out as "3"; taskTypeId and taskType are two separate keys.
     */
    public static FetchResult<KpiInfo> getGoalKpi(String userTypeId, String taskTypeId, String beginDate,
            String endDate, int schemeId, String taskType) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.taskTypeId.toString(), taskTypeId);
        keyValuePairs.put(Keys.beginDate.toString(), beginDate);
        keyValuePairs.put(Keys.endDate.toString(), endDate);
        keyValuePairs.put(Keys.kpiTypeId.toString(), Convert.toString(schemeId));
        keyValuePairs.put(Keys.taskType.toString(), taskType);
        FetchResult<KpiInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetGoalKpi.toString(), keyValuePairs);
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<KpiInfo>>() {
            });
        }
        return result;
    }

    /**
     * Sends typeId, viewRangeType and taskType unchecked along with the dates, and parses the
     * reply as MyTaskInfo.
     */
    public static FetchResult<MyTaskInfo> getGoalSchedule(String userTypeId, String beginDate, String endDate,
            String viewRangeType, String taskType, String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        keyValuePairs.put(Keys.beginDate.toString(), beginDate);
        keyValuePairs.put(Keys.endDate.toString(), endDate);
        keyValuePairs.put(Keys.viewRangeType.toString(), viewRangeType);
        keyValuePairs.put(Keys.taskType.toString(), taskType);
        String content = DataPortal.Get(ServiceType.GetGoalSchedule.toString(), keyValuePairs);
        FetchResult<MyTaskInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<MyTaskInfo>>() {
            });
        }
        return result;
    }

    /**
     * Sends the same keys and fixed includeRoutineWork "0" as getWeekSchedule, but to
     * GetMonthSchedule, and parses the reply as ScheduleMonthInfo.
     */
    public static FetchResult<ScheduleMonthInfo> getMonthSchedule(String userTypeId, String userName, String beginDate,
            String endDate) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.userName.toString(), userName);
        keyValuePairs.put(Keys.beginDate.toString(), beginDate);
        keyValuePairs.put(Keys.endDate.toString(), endDate);
        keyValuePairs.put(Keys.includeRoutineWork.toString(), "0");
        String content = DataPortal.Get(ServiceType.GetMonthSchedule.toString(), keyValuePairs);
        FetchResult<ScheduleMonthInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ScheduleMonthInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through schedules for nowDate, with days fixed at "0".
     */
    public static FetchResult<ScheduleInfo> getScheduleList(String userTypeId, String userName, String nowDate,
            int pageIndex, int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.userName.toString(), userName);
        keyValuePairs.put(Keys.nowDate.toString(), nowDate);
        keyValuePairs.put(Keys.days.toString(), "0");
        String content = DataPortal.Get(ServiceType.GetScheduleList.toString(), keyValuePairs, pageIndex, pageSize);
        FetchResult<ScheduleInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ScheduleInfo>>() {
            });
        }
        return result;
    }

    /**
     * Fetches one schedule by typeId.
     */
    public static FetchResult<ScheduleInfo> getScheduleDetail(String typeId) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), typeId);
        String content = DataPortal.Get(ServiceType.GetScheduleDetail.toString(), keyValuePairs);
        FetchResult<ScheduleInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ScheduleInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through the replies to an article; the article id goes out under the typeId key.
     */
    public static FetchResult<BbsTopicInfo> getArticleReply(String articleId, int pageIndex, int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), articleId);
        String content = DataPortal.Get(ServiceType.NewsGetReply.toString(), keyValuePairs, pageIndex, pageSize);
        FetchResult<BbsTopicInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<BbsTopicInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through a user's articles between beginTime and endTime, with days fixed at "0".
     */
    public static FetchResult<BbsTopicInfo> getDayArticle(String userTypeId, String beginTime, String endTime,
            int pageIndex, int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.days.toString(), "0");
        keyValuePairs.put(Keys.beginTime.toString(), beginTime);
        keyValuePairs.put(Keys.endTime.toString(), endTime);
        String content = DataPortal.Get(ServiceType.GetDayNews.toString(), keyValuePairs, pageIndex, pageSize);
        FetchResult<BbsTopicInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<BbsTopicInfo>>() {
            });
        }
        return result;
    }

    /**
     * Similar to GetCustomer, but it calls GetInterunitInfo with a user id and has no exception
     * handling, so errors propagate to the caller.
     */
    public static FetchResult<InterunitInfo> getSelectInterunit(String userTypeId, String keyWords, int pageIndex,
            int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.userTypeId.toString(), userTypeId);
        keyValuePairs.put(Keys.keyWords.toString(), keyWords);
        FetchResult<InterunitInfo> result = null;
        String content = DataPortal.Get(ServiceType.GetInterunitInfo.toString(), keyValuePairs, pageIndex, pageSize);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<InterunitInfo>>() {
            });
        }
        return result;
    }

    /**
     * Pages through to-do items; userTypeId is sent under typeId and type under dbLx.
     */
    public static FetchResult<ToDoInfo> getPersonalDeskToDo(String userTypeId, String type, int pageIndex,
            int pageSize) {
        HashMap<String, String> keyValuePairs = Ext.createParamMap();
        keyValuePairs.put(Keys.typeId.toString(), userTypeId);
        keyValuePairs.put(Keys.dbLx.toString(), type);
        String content = DataPortal.Get(ServiceType.GetPersonalDeskToDo.toString(), keyValuePairs, pageIndex, pageSize);
        FetchResult<ToDoInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ToDoInfo>>() {
            });
        }
        return result;
    }

    /**
     * Sends one entity to the save service chosen by type through DataPortal.SaveByString. No
     * parameter map is built, so the entity carries all the data; success has to be read from the
     * returned FetchResult, which is null on an empty reply.
     */
    public static FetchResult<EmptyEntity> save(EntityBase obj, ServiceType type) {
        FetchResult<EmptyEntity> result = null;
        String content = DataPortal.SaveByString(type.toString(), obj);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmptyEntity>>() {
            });
        }
        return result;
    }

    /**
     * Works like the single-entity save but with a list. Because Java generics are invariant, a
     * List of a subtype does not match List<EntityBase>, so callers need a list declared with
     * EntityBase as its element type.
     */
    public static FetchResult<EmptyEntity> save(List<EntityBase> obj, ServiceType type) {
        FetchResult<EmptyEntity> result = null;
        String content = DataPortal.SaveByString(type.toString(), obj);
        if (Ext.isNotNullOrEmpty(content)) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<EmptyEntity>>() {
            });
        }
        return result;
    }

    /**
     * The query methods from here on share one form: the filter goes straight to DataPortal.Get
     * with pageIndex and pageSize, and only a null reply is skipped. This one uses QueryMyTask and
     * parses MyTaskInfo.
     */
    public static FetchResult<MyTaskInfo> queryMyTaskObject(CoObjectQueryFilter filter, int pageIndex, int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryMyTask.toString(), filter, pageIndex, pageSize);
        FetchResult<MyTaskInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<MyTaskInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QuerySchcedule, spelled as in ServiceType, and parses ScheduleCoInfo, the
     * same type GetCoScheduleList returns.
     */
    public static FetchResult<ScheduleCoInfo> querySchceduleObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QuerySchcedule.toString(), filter, pageIndex, pageSize);
        FetchResult<ScheduleCoInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ScheduleCoInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QuerySalesTask with the filter and parses SaleTaskInfo, as GetSalesTaskList
     * does.
     */
    public static FetchResult<SaleTaskInfo> querySalesTaskObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QuerySalesTask.toString(), filter, pageIndex, pageSize);
        FetchResult<SaleTaskInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SaleTaskInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QuerySalesRegister and parses SalesRegisterInfo.
     */
    public static FetchResult<SalesRegisterInfo> querySalesRegisterObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QuerySalesRegister.toString(), filter, pageIndex, pageSize);
        FetchResult<SalesRegisterInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<SalesRegisterInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QueryActivity and parses ActivityInfo, the type GetActivityList returns.
     */
    public static FetchResult<ActivityInfo> queryActivityObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryActivity.toString(), filter, pageIndex, pageSize);
        FetchResult<ActivityInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ActivityInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QueryFee and parses FeeInfo, the type GetFeeList returns.
     */
    public static FetchResult<FeeInfo> queryFeeObject(CoObjectQueryFilter filter, int pageIndex, int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryFee.toString(), filter, pageIndex, pageSize);
        FetchResult<FeeInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<FeeInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QueryPrice and parses PriceInfo.
     */
    public static FetchResult<PriceInfo> queryPriceObject(CoObjectQueryFilter filter, int pageIndex, int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryPrice.toString(), filter, pageIndex, pageSize);
        FetchResult<PriceInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<PriceInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QueryContract and parses ContractInfo.
     */
    public static FetchResult<ContractInfo> queryContractObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryContract.toString(), filter, pageIndex, pageSize);
        FetchResult<ContractInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ContractInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QueryService and parses ServiceInfo, the type GetServiceList returns.
     */
    public static FetchResult<ServiceInfo> queryServiceObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryService.toString(), filter, pageIndex, pageSize);
        FetchResult<ServiceInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<ServiceInfo>>() {
            });
        }
        return result;
    }

    /**
     * Queries through QueryWorkFlow and parses WorkFlowInfo.
     */
    public static FetchResult<WorkFlowInfo> queryWorkFlowObject(CoObjectQueryFilter filter, int pageIndex,
            int pageSize) {
        String content = DataPortal.Get(ServiceType.QueryWorkFlow.toString(), filter, pageIndex, pageSize);
        FetchResult<WorkFlowInfo> result = null;
        if (content != null) {
            result = JSON.parseObject(content, new TypeReference<FetchResult<WorkFlowInfo>>() {
            });
        }
        return result;
    }
}
