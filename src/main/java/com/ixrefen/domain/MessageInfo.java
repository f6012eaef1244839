package com.ixrefen.domain;

/**
* 消息中心实体
*/
public class MessageInfo extends AnnexBase {

    private static final long serialVersionUID = 1L;

    public String AppTitle;// 消息中心里的APP标题logo
    public String BeginSendTime;// 消息开始发送的时间
    public String Content;// 消息内容
    public String CreateTime;// 消息创建的时间
    public ToDoInfo FlowObj;// 待办任务对象
    public MyTaskInfo GoalObj;// 目标对象
    public String HeadPhoto;// 已下载头像路径
    /**
     * IsRead is a boolean, so the 1/0 in its note maps to true/false.
     */
    public boolean IsRead;// 是否是以前  1 ? '已读' : '未读'
    public String MsgType;// 消息类型，通讯或者任务
    /**
     * An unset ObjectType reads 0, which is none of the listed codes.
     */
    public int ObjectType;// 任务类型 1工作流待办 2系统消息 3工作总结 4 知识库 5 目标
    public String ReceiverName;// 收信人
    public String ReceiverTypeID;// 收信人TypeID
    public String SenderName;// 发信人:如果ObjectType==1（待办任务）的话，SenderName置空传入
    public String SenderTypeID;// 发信人TypeID
    public String Subject;// 信息标题
    public String TypeId;// 信息ID
}
