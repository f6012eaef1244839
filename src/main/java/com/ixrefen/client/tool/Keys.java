/*
 * Lists request parameter keys as enum constants. Some names differ only by case, such as
 * parentId/ParentID and beginDate/BeginDate, so each case form is a separate constant.
 */
package com.ixrefen.client.tool;

public enum Keys {
    typeId, columnTypeId, versionType, objectType, createTypeId, style, taskCreatorTypeID, taskType, kpiTypeId, targetDate, flag, userTypeId, keyWords, msgIdStr, nodeId, opinion, type, employeeTypeId, coTempleateId, fileContent, fileName, isTemp, styleTypeId, styleName,
    // 业务视图参数
    dbLx,
    // 含提交人
    userName,
    // 开始日期
    beginDate,
    // 结束日期
    endDate,
    // 是否读取例常工作
    includeRoutineWork, taskTypeId, viewRangeType, nowDate, days,
    // 工作日程参数
    newsDate, includeAdmin, includeself, onlyActive, onlyOperator,
    // 签到参数
    beginTime, endTime,
    /**
     * Adding new constants at the end keeps the ordinal values of the existing ones unchanged.
     */
    createDate, enumType,
    // 设备信息
    deviceType, deviceId,
    // 查询参数
    parentId, columType, OnlyHaveNoRead, ParentID, BeginDate, EndDate,
}
