/*
 * Holds the counters for one sync run: state, numbers sent and received, conflicts, errors,
 * server-side and client-side adds, updates and deletes, a reason code, and two long time values.
 * SyncOperater.setSyncDatas fills everything except the two times. clear sets every field back to
 * zero, and toString gives a multi-line summary.
 */
package com.ixletra.singlepim;

public class SyncReturnData {
	/**
	 * Every counter starts at zero, which is also the value clear puts back.
	 */
	private int Sync_State = 0;
    private int iSendNum = 0;
    private int iRecvNum = 0;
    private int iSendTotalNum = 0;
    private int iRecvTotalNum = 0;
    private int iConflictNum = 0;
    private int iErrorNum = 0;
    private int iCurTotalNum = 0;
    private int iServerUpdateNum = 0;
    private int iServerAddNum = 0;
    private int iServerDelNum = 0;
    private int iClientUpdateNum = 0;
    private int iClientAddNum = 0;
    private int iClientDelNum = 0;
    private int reason = 0;
    /**
     * These two times are changed only through their own setters or clear, never by setSyncDatas.
     */
    private long netTime = 0;
    private long syncTime = 0;
    
    
	public int getSync_State() {
		return Sync_State;
	}
	public void setSync_State(int sync_State) {
		Sync_State = sync_State;
	}
	public int getiSendNum() {
		return iSendNum;
	}
	public void setiSendNum(int iSendNum) {
		this.iSendNum = iSendNum;
	}
	public int getiRecvNum() {
		return iRecvNum;
	}
	public void setiRecvNum(int iRecvNum) {
		this.iRecvNum = iRecvNum;
	}
	public int getiSendTotalNum() {
		return iSendTotalNum;
	}
	public void setiSendTotalNum(int iSendTotalNum) {
		this.iSendTotalNum = iSendTotalNum;
	}
	public int getiRecvTotalNum() {
		return iRecvTotalNum;
	}
	public void setiRecvTotalNum(int iRecvTotalNum) {
		this.iRecvTotalNum = iRecvTotalNum;
	}
	public int getiConflictNum() {
		return iConflictNum;
	}
	public void setiConflictNum(int iConflictNum) {
		this.iConflictNum = iConflictNum;
	}
	public int getiErrorNum() {
		return iErrorNum;
	}
	public void setiErrorNum(int iErrorNum) {
		this.iErrorNum = iErrorNum;
	}
	public int getiCurTotalNum() {
		return iCurTotalNum;
	}
	public void setiCurTotalNum(int iCurTotalNum) {
		this.iCurTotalNum = iCurTotalNum;
	}
	public int getiServerUpdateNum() {
		return iServerUpdateNum;
	}
	public void setiServerUpdateNum(int iServerUpdateNum) {
		this.iServerUpdateNum = iServerUpdateNum;
	}
	public int getiServerAddNum() {
		return iServerAddNum;
	}
	public void setiServerAddNum(int iServerAddNum) {
		this.iServerAddNum = iServerAddNum;
	}
	public int getiServerDelNum() {
		return iServerDelNum;
	}
	public void setiServerDelNum(int iServerDelNum) {
		this.iServerDelNum = iServerDelNum;
	}
	public int getiClientUpdateNum() {
		return iClientUpdateNum;
	}
	public void setiClientUpdateNum(int iClientUpdateNum) {
		this.iClientUpdateNum = iClientUpdateNum;
	}
	public int getiClientAddNum() {
		return iClientAddNum;
	}
	public void setiClientAddNum(int iClientAddNum) {
		this.iClientAddNum = iClientAddNum;
	}
	public int getiClientDelNum() {
		return iClientDelNum;
	}
	public void setiClientDelNum(int iClientDelNum) {
		this.iClientDelNum = iClientDelNum;
	}
	public int getReason() {
		return reason;
	}
	public void setReason(int reason) {
		this.reason = reason;
	}
	public long getNetTime() {
		return netTime;
	}
	public void setNetTime(long netTime) {
		this.netTime = netTime;
	}
	public long getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}
	/**
	 * Resets all seventeen fields, including the two times, so the same object can be reused for
	 * the next run.
	 */
	public void clear(){
		Sync_State = 0;
        iClientAddNum = 0;
        iClientDelNum = 0;
        iClientUpdateNum = 0;
        iConflictNum = 0;
        iCurTotalNum = 0;
        iErrorNum = 0;
        iRecvNum = 0;
        iRecvTotalNum = 0;
        iSendNum = 0;
        iSendTotalNum = 0;
        iServerAddNum = 0;
        iServerDelNum = 0;
        iServerUpdateNum = 0;
        reason = 0;
        netTime = 0;
        syncTime = 0;
	}

	@Override
	public String toString() {
		int addNum = this.iServerAddNum + this.iClientAddNum;
		int delNum = this.iServerDelNum + this.iClientDelNum; 
		int updateNum = this.iServerUpdateNum + this.iClientUpdateNum;
		return "客户端新增          "+this.iClientAddNum+
				" \n服务端新增          "+this.iServerAddNum+
				" \n客户端删除          "+this.iClientDelNum+
				" \n服务端删除          "+this.iServerDelNum+
				" \n客户端修改          "+this.iClientUpdateNum+
				" \n服务端修改          "+this.iServerUpdateNum+
				" \n客户端接收总数          "+this.iRecvTotalNum+
				" \n客户端发送总数          "+this.iSendTotalNum+" \n";
	}
	
    
}
