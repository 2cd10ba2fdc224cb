/*
 * Builds outgoing market-data request packets and routes incoming server packets for one
 * connection. On the send side, each public send method asks sendPacket for a typed request
 * wrapped in an InterfacePacket carrying a sequence number and XQM_PACKET_VER. It then hands that
 * envelope, a description string and a completion listener to the connection manager from
 * NetManager. On the receive side, handleBytes posts raw bytes to mHandlerNetty, and
 * handlePacketBytes decodes them and reposts the packet to mHandler, the same queue handlePacket
 * uses. From there handleMessage runs processPacket, and dispatchPacket forwards each packet to
 * SymbolDataManager or its push center. After a normal packet is dispatched, its sequence is
 * removed from the connection manager's queue, and a successful connect status makes that manager
 * resend whatever is still queued.
 */
package com.garnebex.djdatasvc.SymbolService;

import android.os.Handler;
import android.os.Message;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.PacketLogger;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NetworkMonitor;

import com.garnebex.djdatasvc.SymbolService.cache.ResponseCode;
import com.garnebex.djdatasvc.listener.ClientSession;
import com.garnebex.djdatasvc.net.ConnectState;
import com.garnebex.djdatasvc.net.ConnectionManager;
import com.garnebex.djdatasvc.net.NetManager;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.djcoretrade.net.endpoint.EndPointType;

import dj.util.DJInt;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.field.values.Omits;
import pkt.java.BasePacket;
import pkt.java.ErrorPacket;
import pkt.java.InterfacePacket;

import pkts.AlivePacket;
import pkts.AliveStatusPacket;
import pkts.ConnectPacket;
import pkts.ConnectStatusPacket;
import pkts.ContinuePacket;
import pkts.DisconnectPacket;
import pkts.DisconnectStatusPacket;
import pkts.ErrorStatusPacket;
import pkts.GetMinTickHistPacket;
import pkts.GetNewsHistPacket;
import pkts.GetNewsStatusPacket;
import pkts.GetPVHPacket;
import pkts.GetQuotePacket;
import pkts.GetSymInfoPacket;
import pkts.GetTickHistPacket;
import pkts.GetXsSensorHistPacket;
import pkts.GetXsSensorSymbolSummaryPacket;
import pkts.GetXsSensorSymbolSummaryPacketV2;
import pkts.MinTickRefPacket;
import pkts.MinTickUpdatePacket;
import pkts.NewsHistUpdatePacket;
import pkts.NewsRefPacket;
import pkts.NewsStatusUpdatePacket;
import pkts.NewsSunRisePacket;
import pkts.NewsUpdatePacket;
import pkts.PVHRefPacket;
import pkts.PVHUpdatePacket;
import pkts.QuoteRefPacket;
import pkts.QuoteUpdatePacket;
import pkts.RTMessagePacket;
import pkts.RefStatusPacket;
import pkts.SunRisePacket;
import pkts.SymInfoUpdatePacket;
import pkts.TickHistUpdatePacket;
import pkts.TickRefPacket;
import pkts.TickUpdatePacket;
import pkts.UserDataUpdatePacket;
import pkts.XsSensorRefPacket;

public class SymbolPacketHandler implements Handler.Callback, ClientSession {

	private final static Logger logger = LoggerFactory.getLogger(SymbolPacketHandler.class);

	private static final String MRT_QUOTE_FULL_FIELDSET = "0"; // 0:全欄位

	/**
	 * Static, so a value set through any instance applies to the outgoing envelopes of every
	 * instance; setEndPointType is its only writer here.
	 */
	private static String XQM_PACKET_VER = "C3";
	/**
	 * Hands out sequence numbers for outgoing requests; sendPacket draws one per request for every
	 * type except Connect, which reuses the seq of the connect packet held by SymbolDataManager.
	 */
	public int nextPacketNo() {
		return mPktNO.nextOrClear(1024, 0);
	}

	private DJInt mPktNO = new DJInt(-1, "Pno");

	/**
	 * Receives most decoded packets and supplies the connect packet; assigned once in the
	 * constructor from whatever the caller passes.
	 */
	private SymbolDataManager mSvc = null;

	// ====================================================
	// Message
	//

	private static final int MRT_SUBSCRIBE_CHANNEL 	= 1;
	/**
	 * handleMessage reads msg.obj as a two-element array: the ChannelHandlerContext, then a
	 * decoded BasePacket for MSG_MRT_PACKET or a raw byte array for MSG_MRT_PACKET_BYTES.
	 */
	private static final int MSG_MRT_PACKET 		= 1000;
	private static final int MSG_MRT_PACKET_BYTES	= 1001;

	/**
	 * Both workers are built with this object as their Handler.Callback: mHandlerNetty carries
	 * undecoded bytes, and mHandler carries decoded packets from both receive paths, so every
	 * dispatch goes through one queue.
	 */
	private WorkerMessageHandler mHandler 	= null;
	private WorkerMessageHandler mHandlerNetty 	= null;

	public SymbolPacketHandler(SymbolDataManager svc) {
		mSvc        = svc;
		mHandler 	= new WorkerMessageHandler(this);
		mHandlerNetty = new WorkerMessageHandler(this);
	}

	/**
	 * All three branches assign the same "C3", so the endpoint type does not change the envelope
	 * version as written.
	 */
	@Override
	public void setEndPointType(final EndPointType endPointType) {
		if (endPointType == EndPointType.WebSocket) {
			XQM_PACKET_VER = "C3";
		} else if (endPointType == EndPointType.LongPolling) {
			XQM_PACKET_VER = "C3";
		} else {
			XQM_PACKET_VER = "C3";
		}
	}

	@Override
	public ConnectPacket getConnectPacket() {
		return mSvc.getConnectPacket();
	}

	/**
	 * Only builds the envelope and does not send it. params are positional per packet type and
	 * cast on use, so a wrong type or a short array throws ClassCastException or
	 * ArrayIndexOutOfBoundsException. Types without a case return null.
	 */
	@Override
	public InterfacePacket sendPacket(PacketDef packetType, Object... params) {
		InterfacePacket pktSend = null;

		switch(packetType) {
			case Connect:{
				// The connect packet keeps its own seq, so no new number is drawn for it.
				ConnectPacket connPacket = mSvc.getConnectPacket();
				pktSend = new InterfacePacket(XQM_PACKET_VER, connPacket.m_seq, connPacket);
				break;
			}
			case Disconnect:{
				DisconnectPacket packet = new DisconnectPacket();
				// DisconnectPacket takes no seq, so the envelope number is drawn here directly.
				pktSend = new InterfacePacket(XQM_PACKET_VER, nextPacketNo(), packet);
				break;
			}
			case Alive:{
				AlivePacket packet = new AlivePacket(nextPacketNo(), 0);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}

			case GetSymInfo:{
				GetSymInfoPacket packet = new GetSymInfoPacket(nextPacketNo(),
						(String) params[0]);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}

			case QuoteRef:{
				// params[0] is the symbol and params[1] the source, as passed by sendQuoteRef; the
				// full field set is always requested.
				String quoteDataType = MRT_QUOTE_FULL_FIELDSET;
				QuoteRefPacket packet = new QuoteRefPacket(nextPacketNo(),
						(String) params[0],
						1,
						quoteDataType,
						0,
						(String) params[1]);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case TickRef:{
				// sendTickRef passes (symbol, QuoteDataType, tick index), matching params[0..2]
				// here.
				TickRefPacket packet = new TickRefPacket(nextPacketNo(), (String)params[0],
																		1,
																		((QuoteDataType) params[1]).getVersionCode(),
																		(int)params[2]);

				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case MinTickRef:{
				// sendMinTickRef passes (symbol, FreqType, MinTickType), but the constructor wants
				// the MinTickType first, hence params[2] is read before params[1].
				MinTickRefPacket packet = new MinTickRefPacket(nextPacketNo(),  							// seq
																(String)params[0],  						//unique id
																((MinTickType)params[2]).getName(),			 	// TParam
																1, 												// Version 1
																((FreqType)params[1]).getVersionCode());			// FParam

				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case GetTickHist:{
				// sendGetTickHist passes (symbol, type, start, end, version), and the constructor
				// takes version before the range. For example, start 900, end 1330 and version 1
				// arrive as params[2..4] and are passed as 1, 900, 1330.
				GetTickHistPacket packet = new GetTickHistPacket(nextPacketNo(), (String)params[0], 1,
						((QuoteDataType) params[1]).getVersionCode(), (int)params[4], (int)params[2], (int)params[3]);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);

				break;
			}
			case GetMinTickHist:{

				// Here params[1] is the MinTickType and params[2] the FreqType, the reverse of
				// MinTickRef; params[5] is passed ahead of params[3] and params[4].
				GetMinTickHistPacket packet =
						new GetMinTickHistPacket(nextPacketNo(),  						// seq
													(String)params[0],  				// unique id
													((MinTickType)params[1]).getName(),		//TParam
													1, 													//  Version
													((FreqType)params[2]).getVersionCode(),	//FParam
													(int)params[5], (int)params[3], (int)params[4]);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);

				break;
			}

			/*
			 * NEWS
			 */
			case GetNewsStatus:{
				GetNewsStatusPacket packet = new GetNewsStatusPacket(nextPacketNo(),(String)params[0], 1);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case NewsRef:{
				NewsRefPacket packet = new NewsRefPacket(nextPacketNo(), (String)params[0], 1);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case GetNewsHist:{

				// sendGetNewsHist passes (id, start, end, version), and they are passed on in that
				// same order.
				GetNewsHistPacket packet = new GetNewsHistPacket(nextPacketNo(),  				// seq
																	(String)params[0],  		// unique id
																	1, 							// Version 1
																	((int)params[1]),
																	((int)params[2]),
																	((int)params[3]));

				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}

			/*
			 * PVH
			 */
			case PVHRef:{
				PVHRefPacket packet = new PVHRefPacket(nextPacketNo(), (String)params[0], 1);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case GetPVH:{
				// sendGetPVH supplies (id, start, end, version); the second constructor argument
				// is always Integer.MIN_VALUE, and params[1..3] follow in order.
				GetPVHPacket packet = new GetPVHPacket(nextPacketNo(), (String) params[0],
								Integer.MIN_VALUE,
						(int)params[1], (int)params[2], (int)params[3]
				);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			// XsSensor
			case XsSensorRef:{
				XsSensorRefPacket packet = new XsSensorRefPacket(nextPacketNo(),(String) params[0]);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}
			case GetXsSensorHist:{
				GetXsSensorHistPacket tmpPkt;
				// The constructor is chosen by argument count: up to five uses the short form, and
				// more uses the long form. sendXsSensorHist always passes seven, so it takes the
				// long form, where params[6] must be a boxed Long; its long msgIndex boxes to one.
				if(params.length<=5){
					tmpPkt = new GetXsSensorHistPacket(nextPacketNo(),
							(String)params[0],
							(int)params[1],
							(int)params[2],
							(int)params[3],
							(String)params[4]);
				}else{
					tmpPkt = new GetXsSensorHistPacket(nextPacketNo(),
							(String) params[0],
							(int) params[1],
							(int) params[2],
							(int) params[3],
							(String) params[4],
							(String) params[5],
							(long) params[6]);
				}

				pktSend = new InterfacePacket(XQM_PACKET_VER, tmpPkt.m_seq, tmpPkt);
				break;
			}
			case GetXsSensorSymbolSummaryV2:{
				// Expects (sensor ids, int, int, String); the trailing 1 is fixed.
				GetXsSensorSymbolSummaryPacketV2 tmpPkt = new GetXsSensorSymbolSummaryPacketV2(nextPacketNo(),
						(String)params[0],
						(int)params[1],
						(int)params[2],
						(String)params[3],1);
				pktSend = new InterfacePacket(XQM_PACKET_VER, tmpPkt.m_seq, tmpPkt);

				break;
			}
			case GetXsSensorSymbolSummary:{
				// sendXsSensorSymbolSummary passes (ids, comma-joined sensor keys, start, end,
				// filter) in this order.
				GetXsSensorSymbolSummaryPacket tmpPkt = new GetXsSensorSymbolSummaryPacket(nextPacketNo(),
						(String)params[0],
						(String)params[1],
						(int)params[2],
						(int)params[3],
						(String)params[4],1);
				pktSend = new InterfacePacket(XQM_PACKET_VER, tmpPkt.m_seq, tmpPkt);

				break;
			}
			case GetQuote:{
				GetQuotePacket packet = new GetQuotePacket(nextPacketNo(), (String) params[0]);
				pktSend = new InterfacePacket(XQM_PACKET_VER, packet.m_seq, packet);
				break;
			}

			default:
				break;
		}

		return pktSend;		// return null, means not handled !
	}

	/**
	 * Called by processPacket for top-level packets and for each inner packet of a ContinuePacket.
	 * Types without a case are dropped silently.
	 */
	protected void dispatchPacket(ChannelHandlerContext ctx, BasePacket pkt){

		PacketDef pcode = pkt.getPacketType();

		switch(pcode) {
			case AliveStatus:{
				AliveStatusPacket ap = (AliveStatusPacket) pkt;
				// Field key code 3 is read as a string and stored as the server time. A news
				// refresh is then triggered and the ping monitor for the current web server host
				// is stopped.
				String tmpStr = (String) ap.GetValueByKeyCode(3);
				SessionDataService.getInstance4().setServerTime(tmpStr);
				SymbolDataManager.getInstance().refreshNews();
				NetworkMonitor.stopPing(ServerManager.getCurrentWebServer().mHost);
				break;
			}

			case RefStatus: {
				RefStatusPacket packet = (RefStatusPacket) pkt;
				break;
			}
			case SymInfoUpdate: {
				onSymInfoUpdate((SymInfoUpdatePacket)pkt);
				break;
			}
			case QuoteUpdate: {
				onQuoteUpdate((QuoteUpdatePacket)pkt);
				break;
			}
			case TickUpdate: {
				onTickUpdate((TickUpdatePacket)pkt);
				break;
			}
			case MinTickUpdate: {
				onMinTickUpdate((MinTickUpdatePacket)pkt);
				break;
			}
			case TickHistUpdate: {
				onTickHistUpdate((TickHistUpdatePacket)pkt);
				break;
			}
			/*
			 * NEWS
			 */
			case NewsStatusUpdate:{

				onNewsStatusUpdate((NewsStatusUpdatePacket)pkt);

				break;
			}
			case NewsHistUpdate:{

				onNewsHistUpdate((NewsHistUpdatePacket)pkt);

				break;
			}
			case NewsUpdate:{

				onNewsUpdate((NewsUpdatePacket)pkt);

				break;
			}
			case NewsSunRise:{

				onNewsSunRise((NewsSunRisePacket)pkt);

				break;
			}
			/*
			 * PVH
			 */
			case PVHUpdate:{
				onPVHUpdate((PVHUpdatePacket)pkt);
				break;
			}
			case SunRise:{
				onSunRise((SunRisePacket) pkt);
				break;
			}

			case UserDataUpdate: {

				onUserDataUpdate((UserDataUpdatePacket)pkt);
				break;
			}

			case ConnectStatus: {
				// SymbolDataManager sees the status first; onConnectStatus then updates the
				// connection state and may resend queued packets.
				mSvc.onConnectStatus((ConnectStatusPacket)pkt);
				onConnectStatus(ctx, (ConnectStatusPacket)pkt);
                break;
            }

			case DisconnectStatus:{
				mSvc.onDisconnectStatus((DisconnectStatusPacket)pkt);
			    break;
			}

			case RTMessage:{
				mSvc.onRTMessage((RTMessagePacket)pkt);
				break;
			}

			case XsSensorUpdate:{
				// All three sensor packet kinds go to the push center under SC_Sensor, but through
				// different entry points: plain dispatch for updates, dispatchPacketAdd for
				// history and dispatchPacketUpdate for sunrise.
				SymbolDataManager.getInstance().getPushDataCenter().dispatchPacket(PushMsgType.SC_Sensor,pkt);
				break;
			}
			case XsSensorHistUpdate:{
				SymbolDataManager.getInstance().getPushDataCenter().dispatchPacketAdd(PushMsgType.SC_Sensor,pkt);
				break;
			}
			case XsSensorSunrise:{
				SymbolDataManager.getInstance().getPushDataCenter().dispatchPacketUpdate(PushMsgType.SC_Sensor,pkt);
				break;
			}
			case XsSensorSymbolSummaryUpdate:{
				SymbolDataManager.getInstance().onSensorSummaryPacket(pkt);
				break;
			}
			case XsSensorSymbolSummaryUpdateV2:{
				SymbolDataManager.getInstance().onSensorSummaryPacketV2(pkt);
				break;
			}
			case ErrorStatus:{
				mSvc.onErrorStatus((ErrorStatusPacket)pkt);
			    break;
			}
			default:
				break;
		}
	}

	protected void handleErrorPacket(ChannelHandlerContext ctx, ErrorPacket pkt){
		mSvc.onErrorPacket(pkt);
	}

	/**
	 * These forwarders skip the packet when mSvc is null, whereas dispatchPacket's ConnectStatus,
	 * DisconnectStatus, RTMessage and ErrorStatus cases call mSvc without a check.
	 */
	protected void onSymInfoUpdate(SymInfoUpdatePacket pkt){
		if (mSvc!= null) {
			mSvc.onSymInfoUpdate(pkt);
		}
	}

	protected void onQuoteUpdate(QuoteUpdatePacket pkt){
		if (mSvc!= null) {
			mSvc.onQuoteUpdate(pkt);
		}
	}

	protected void onTickUpdate(TickUpdatePacket pkt){
		if (mSvc!= null) {
			mSvc.onTickUpdate(pkt);
		}
	}

	protected void onMinTickUpdate(MinTickUpdatePacket pkt){
		if (mSvc!= null) {
			mSvc.onMinTickUpdate(pkt);
		}
	}

	protected void onTickHistUpdate(TickHistUpdatePacket pkt){
		if (mSvc!= null) {
			mSvc.onTickHistUpdate(pkt);
		}
	}
	protected void onPVHUpdate(PVHUpdatePacket pkt){
		if (mSvc!= null) {
			mSvc.onPVHUpdate(pkt);
		}
	}
	protected void onSunRise(SunRisePacket pkt){
		if (mSvc!= null) {
			mSvc.onSunRiseUpdate(pkt);
		}
	}

	protected void onNewsUpdate(NewsUpdatePacket pkt){

		NewsUpdatePacket.Data fData = pkt.m_data;

		// A non-empty error code is checked for NoNews; a null or empty code is a normal update.
		if (pkt.m_err != null && !pkt.m_err.isEmpty()) {
			ResponseCode respCode = ResponseCode.fromValue(pkt.m_err);
			// Any non-empty code other than NoNews drops the update; NoNews records only the date
			// and the start/end range.
			if (respCode != null && respCode == ResponseCode.NoNews) {
				SymbolDataManager.getInstance()
						.addNews(pkt.m_id, String.valueOf(fData.m_tdate),
								fData.m_start, fData.m_end);
			}
		}
		else {
			// m_more becomes a boolean by comparison with 1, so 0, 2 or any other value gives
			// false.
			SymbolDataManager.getInstance()
					.addNewsUpdate(pkt.m_id, String.valueOf(fData.m_tdate),
							fData.m_first, fData.m_last, fData.m_start, fData.m_end,
							fData.m_news, fData.m_more==1,
							null);
		}
	}

	protected void onNewsStatusUpdate(NewsStatusUpdatePacket pkt){

		// A status carrying an error code is ignored; otherwise the total count for the date is
		// stored.
		if (pkt.m_err != null && !pkt.m_err.isEmpty()) {
			return;
		}

		SymbolDataManager.getInstance()
				.addNewsItem(pkt.m_id, String.valueOf(pkt.m_data.m_tdate), pkt.m_data.m_total);
	}

	protected void onNewsHistUpdate(NewsHistUpdatePacket pkt){

		SymbolDataManager.getInstance()
				.addNewsRange(pkt.m_id, String.valueOf(pkt.m_data.m_tdate), pkt.m_data.m_first,
							  pkt.m_data.m_last, pkt.m_data.m_start, pkt.m_data.m_end);
	}

	protected void onNewsSunRise(NewsSunRisePacket pkt){

		SymbolDataManager.getInstance()
				.addNewsById(pkt.m_id, String.valueOf(pkt.m_data.m_tdate));
	}

	protected void onUserDataUpdate(UserDataUpdatePacket pkt){

		SymbolDataManager.getInstance().onUserDataUpdate(pkt);
	}

	/**
	 * Send helpers share one pattern: build via sendPacket, form a description, then hand the
	 * packet to the connection manager with a listener that logs completion. Subscription requests
	 * use an empty description, while one-shot requests build one from their arguments.
	 */
	public void	sendGetSymInfo(String symbol){
		InterfacePacket pktGetSymbolInfo = sendPacket(PacketDef.GetSymInfo, symbol);
		final String packetDesc = PacketDef.GetSymInfo.name() + symbol;
		NetManager.getInstance().getNetMrtMgr().sendPacket(pktGetSymbolInfo, packetDesc,
				new PacketSendListener("GetSymInfo", pktGetSymbolInfo.getPacketNum()));
	}

	public void	sendQuoteRef(String symbol, String source){

		InterfacePacket pktQuoteRef = sendPacket(PacketDef.QuoteRef, symbol, source);

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktQuoteRef, "",
				new PacketSendListener("QuoteRef", pktQuoteRef.getPacketNum()));
	}

	public void	sendTickRef(String symbol, QuoteDataType quoteDataType, int tickIndex){

		InterfacePacket pktTickRef = sendPacket(PacketDef.TickRef, symbol, quoteDataType, tickIndex);

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktTickRef, "",
				new PacketSendListener("TickRef", pktTickRef.getPacketNum()));
	}

	public void	sendMinTickRef(String symbol, FreqType minuteType, MinTickType hourType){

		InterfacePacket pktMinTickRef = sendPacket(PacketDef.MinTickRef, symbol, minuteType, hourType);

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktMinTickRef, "",
				new PacketSendListener("MinTickRef", pktMinTickRef.getPacketNum()));

	}

	public void sendGetTickHist(String munic, QuoteDataType quoteDataType, int startTime, int endTime, int version) {

		InterfacePacket pktGetTickHist = sendPacket(PacketDef.GetTickHist, munic, quoteDataType, startTime, endTime, version);

		// Parts are joined with no separator. For example, symbol "ABC", start 900, end 1330 and
		// version 1 give "GetTickHistABC" + the type's string + "90013301".
		final String packetDesc = PacketDef.GetTickHist.name() + munic + quoteDataType + startTime + endTime + version;

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktGetTickHist, packetDesc,
				new PacketSendListener("GetTickHist", pktGetTickHist.getPacketNum()));
	}

	public void	sendNewsRef(String unique_id){

		InterfacePacket pktNewsRef = sendPacket(PacketDef.NewsRef, unique_id);

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktNewsRef, "",
				new PacketSendListener("NewsRef", pktNewsRef.getPacketNum()));
	}

	public void sendGetNewsStatus(String nodeId){

		InterfacePacket pktGetNewsStatus = sendPacket(PacketDef.GetNewsStatus, nodeId);

		final String packetDesc = PacketDef.GetNewsStatus.name() + nodeId;

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktGetNewsStatus, packetDesc,
				new PacketSendListener("GetNewsStatus", pktGetNewsStatus.getPacketNum()));
	}

	public void sendGetNewsHist(String unique_id, int startTime, int endTime, int version){

		InterfacePacket pktGetNewsHist = sendPacket(PacketDef.GetNewsHist, unique_id, startTime, endTime, version);

		// startTime is appended by string concatenation and the other ints through String.valueOf;
		// both give the same text.
		final String packetDesc = PacketDef.GetNewsHist.name() +
									unique_id + startTime + String.valueOf(endTime) + String.valueOf(version);

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktGetNewsHist, packetDesc,
				new PacketSendListener("GetNewsHist", pktGetNewsHist.getPacketNum()));
	}

	public void	sendPVHRef(String unique_id){

		InterfacePacket pktPVHRef = sendPacket(PacketDef.PVHRef, unique_id);

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktPVHRef, "",
				new PacketSendListener("PVHRef", pktPVHRef.getPacketNum()));
	}

	public void	sendGetPVH(String unique_id, int startTime, int endTime, int version){

		InterfacePacket pktGetPVH = sendPacket(PacketDef.GetPVH, unique_id, startTime, endTime, version);

		final String packetDesc = PacketDef.GetPVH.name() + unique_id + startTime + endTime + version;

		NetManager.getInstance().getNetMrtMgr().sendPacket(pktGetPVH, packetDesc,
				new PacketSendListener("GetPVH", pktGetPVH.getPacketNum()));
	}

	/**
	 * Joins the names of a type's children with commas, for example children A, B and C give
	 * "A,B,C"; a type without children yields its own name.
	 */
	private String sensorKeys(PushMsgType sc){
		if(sc.hasChildren()){
			StringBuilder st = new StringBuilder();
			for(int i=0;i<sc.getChildren().length;i++){
				st.append(sc.getChildren()[i].getName());
				if(i<sc.getChildren().length-1){
					st.append(",");
				}
			}

			return st.toString();
		}else{
			return sc.getName();
		}
	}

	public void sendXsSensorRef(PushMsgType sc,String sensorID,String filter){

		InterfacePacket pkt = null;
		// Only SC_Sensor builds a packet; for any other type nothing is sent.
		if (sc == PushMsgType.SC_Sensor) {
			pkt = sendPacket(PacketDef.XsSensorRef, sensorID, filter);
		}
		if(pkt != null) {
		NetManager.getInstance().getNetMrtMgr().sendPacket(pkt, "",
				new PacketSendListener("XsSensorRef", pkt.getPacketNum()));
		}
	}
	public void sendXsSensorHist(PushMsgType sc, String sensorIDs, int count, long msgIndex ,int size ,boolean countAllFlag,String filter){

		InterfacePacket pkt = null;

		String logSensorClass = "";
		int logCount = 0;
		// The INVALID_GINDEX sentinel in count or msgIndex is replaced by Omits.OmitInt before any
		// packet is built.
		if(count == DataConstants.INVALID_GINDEX.intValue()){
			count = Omits.OmitInt;
		}
		if(msgIndex == DataConstants.INVALID_GINDEX.intValue()){
			msgIndex = Omits.OmitInt;
		}
		String packetDesc = "";
		// Types not allowed by PushMsgType produce no packet, no log line and no send.
		if (PushMsgType.isAllowed(sc)) {
			String sensorKey = sensorKeys(sc);

			logSensorClass = sensorKey;
			// logCount is the number of entries asked for: OmitInt when all are wanted, otherwise
			// the magnitude of size.
			if(countAllFlag) {
				logCount = Omits.OmitInt;
			} else {
				logCount = Math.abs(size);
			}
			// The sign of size picks which int slot holds count. For example, size -20, count 500
			// and countAllFlag false give (ids, OmitInt, 500, 20, filter, keys, msgIndex); size 20
			// puts 500 in the first slot instead.
			if(count == DataConstants.INVALID_GINDEX.intValue()) {
				pkt = sendPacket(PacketDef.GetXsSensorHist, sensorIDs, Omits.OmitInt, Omits.OmitInt, logCount, filter, sensorKey,msgIndex);
				packetDesc = String.format("%s_%d_%d_%d_%s_%s_%d", PacketDef.GetXsSensorHist.name(), Omits.OmitInt, Omits.OmitInt, logCount, filter, sensorKey,msgIndex);
			}else if(size > 0){
				pkt = sendPacket(PacketDef.GetXsSensorHist, sensorIDs, count, Omits.OmitInt, logCount, filter, sensorKey,msgIndex);
				packetDesc = String.format("%s_%d_%d_%d_%s_%s_%d", PacketDef.GetXsSensorHist.name(), Omits.OmitInt, count, logCount, filter, sensorKey,msgIndex);
			}else{
				pkt = sendPacket(PacketDef.GetXsSensorHist, sensorIDs, Omits.OmitInt, count, logCount, filter, sensorKey,msgIndex);
				packetDesc = String.format("%s_%d_%d_%d_%s_%s_%d", PacketDef.GetXsSensorHist.name(), count, Omits.OmitInt, logCount, filter, sensorKey,msgIndex);
			}
		}

		if(pkt != null) {
			// The info log is written only for bounded requests, not when countAllFlag asks for
			// everything.
			if(!countAllFlag) {
				logger.info("GetXsSensorHist type:{} filter:{} count:{} gIndex:{} msgIndex:{}\nsensorIDs:{} ",
						logSensorClass, filter, logCount, count, msgIndex, sensorIDs);
			}
		NetManager.getInstance().getNetMrtMgr().sendPacket(pkt, packetDesc,
				new PacketSendListener("GetXsSensorHist", pkt.getPacketNum()));
		}

	}

	public void sendXsSensorSymbolSummary(String sensorIDs,PushMsgType sc, int startTime, int endTime,String filter){

		InterfacePacket pkt = sendPacket(PacketDef.GetXsSensorSymbolSummary, sensorIDs, sensorKeys(sc), startTime, endTime, filter);
		String packetDesc = String.format("%s_%d_%d_%s_%s", PacketDef.GetXsSensorSymbolSummary.name(), startTime, endTime, filter, sensorKeys(sc));
		if(pkt != null){
			NetManager.getInstance().getNetMrtMgr().sendPacket(pkt, packetDesc,
					new PacketSendListener("GetXsSensorSymbolSummary", pkt.getPacketNum()));
		}
	}

	public void sendGetQuote(String symbol) {
		InterfacePacket pkt = sendPacket(PacketDef.GetQuote, symbol);
		String packetDesc = String.format("%s_%s", PacketDef.GetQuote.name(), symbol);
		if (pkt != null) {
			NetManager.getInstance().getNetMrtMgr().sendPacket(pkt, packetDesc,
					new PacketSendListener("sendGetQuotePacket", pkt.getPacketNum()));
		}
	}


	/**
	 * When registered on a Netty write future, this logs the request name and packet number once
	 * the future completes. For example, ("GetPVH", 42) logs "send GetPVH (42) complete!". Whether
	 * the write succeeded is not examined.
	 */
	private static class PacketSendListener implements ChannelFutureListener {

		String mDesc = "";
		int mPktNo = 0;
		private PacketSendListener() {}
		public PacketSendListener(String desc, int pktNo) {
			mDesc	= desc;
			mPktNo	= pktNo;
		}
		@Override
		public void operationComplete(ChannelFuture future) throws Exception {
			onSendComplete(future);
		}
		public void onSendComplete(ChannelFuture channelFuture) throws Exception {
			PacketLogger.logString(String.format("send %s (%s) complete!", mDesc, mPktNo));
		}
	}

	/**
	 * Returns true for every message, including codes without a case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
			case MSG_MRT_PACKET: {
				Object[] objs = (Object[])msg.obj;
				ChannelHandlerContext ctx = (ChannelHandlerContext) objs[0];
				processPacket(ctx, (BasePacket) objs[1]);
				break;
			}
			case MSG_MRT_PACKET_BYTES: {
				Object[] objs = (Object[])msg.obj;
				ChannelHandlerContext ctx = (ChannelHandlerContext) objs[0];
				handlePacketBytes(ctx, (byte[]) objs[1]);
				break;
			}
		}
		return ret;
	}

	/**
	 * Takes an already decoded packet and queues it on mHandler; a null packet is dropped.
	 */
	@Override
	public void handlePacket(ChannelHandlerContext ctx, BasePacket pkt) {

		if(AppDebug.isDebuggable()){
			logger.debug("MrtPkt <= packetReceived {}",pkt);
		}

		if (mHandler != null && pkt != null) {
			mHandler.sendMessage(MSG_MRT_PACKET, new Object[]{ctx, pkt});
		}
	}

	/**
	 * Raw bytes go to mHandlerNetty, so decoding runs as a queued handlePacketBytes step rather
	 * than here.
	 */
	@Override
	public void handleBytes(ChannelHandlerContext ctx, byte[] bytes) {
		if(AppDebug.isDebuggable()){
			logger.debug("MrtPkt <= handlePacketBytes");
		}
		if (mHandlerNetty != null) {
			mHandlerNetty.sendMessage(MSG_MRT_PACKET_BYTES, new Object[]{ctx, bytes});
		}
	}

	/**
	 * On any decode failure, including an envelope without an inner packet, the exception is
	 * logged, pkt stays null and nothing is queued. A decoded packet is stamped with the envelope
	 * version and then reposted to mHandler.
	 */
	protected void handlePacketBytes(ChannelHandlerContext ctx, byte[] bytes) {
		if(AppDebug.isDebuggable()){
			logger.debug("MrtPkt <= onHandlePacketBytes");
		}
		BasePacket pkt = null;
		try {
			InterfacePacket recv = InterfacePacket.fromBinary(bytes);
			pkt = recv.getPacket();
			pkt.setPktVer(recv.getVersion());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}

		if (mHandler != null && pkt != null) {
			mHandler.sendMessage(MSG_MRT_PACKET, new Object[]{ctx, pkt});
		}
	}

	/**
	 * Only normal packets and inner packets of a ContinuePacket have their sequence removed from
	 * the send queue. Error, error-status, connect-status and alive-status packets leave seq at
	 * -1, so the queue is untouched. For example, a QuoteUpdate with seq 7 is dispatched and then
	 * removeQueuedPacket(7) runs.
	 */
	protected void processPacket(ChannelHandlerContext ctx, BasePacket pkt) {
		if(AppDebug.isDebuggable()){
			logger.debug("MrtPkt <= onPacketReceived {}",pkt);
		}
		if (pkt == null) return;

		PacketLogger.logPacket(pkt, false);

		int seq = -1;

		if(pkt instanceof ErrorPacket){	// error packet

			// Error packets bypass dispatchPacket and go straight to SymbolDataManager.
			handleErrorPacket(ctx, (ErrorPacket)pkt);

		}else if(pkt instanceof ErrorStatusPacket){		// error status

			dispatchPacket(ctx, (ErrorStatusPacket)pkt);

		}else if(pkt instanceof ConnectStatusPacket){	// connection status

			dispatchPacket(ctx, (ConnectStatusPacket)pkt);

		}else if(pkt instanceof AliveStatusPacket){		// alive status

			dispatchPacket(ctx, (AliveStatusPacket)pkt);
		}
		else if(pkt instanceof ContinuePacket){			// continue packet

			ContinuePacket cpkt = (ContinuePacket)pkt;

			// Each inner packet is logged and dispatched on its own, and its own sequence is
			// removed from the queue.
			for(BasePacket p : cpkt.m_packets){

				PacketLogger.logPacket(p, false);
				int innerSeq = p.get_seq();
				dispatchPacket(ctx, p);
				// A negative inner seq marks a packet with nothing to remove from the queue.
				if (innerSeq >= 0) {
					NetManager.getInstance().getNetMrtMgr().removeQueuedPacket(innerSeq);
				}
			}
		}
		else{											// normal packet

			seq = pkt.get_seq();
			dispatchPacket(ctx, pkt);
		}

		if (seq >= 0) {
			NetManager.getInstance().getNetMrtMgr().removeQueuedPacket(seq);
		}
	}

	void onConnectStatus(ChannelHandlerContext ctx, ConnectStatusPacket pkt){

		if(AppDebug.isDebuggable()){
			logger.debug("onConnectPacket {}",pkt);
		}
		// A null or empty error code means success: the state becomes ConnectOK, the server id is
		// taken unless the packet omits it, and queued packets are resent after both. On failure
		// only an error is logged and the state is left unchanged.
		if(DjHelper.isNullOrEmpty(pkt.m_err)){
			ConnectionManager mgr = NetManager.getInstance().getNetMrtMgr();
			mgr.setConnState( ConnectState.ConnectOK );
			if(pkt.m_omit_serverid == false) {
				mgr.setServerID(pkt.m_serverid);
			}
			mgr.resendQueuedPackets();
		}else{
			logger.error("Connect Fail! Status Report: {} [{}]",pkt.m_msg,pkt.m_err);
		}
	}

	/**
	 * Each worker drops only its own pending message code; a message already being handled still
	 * finishes.
	 */
	public void clearMessageQueue() {
		logger.info("clearMessageQueue");
		if (mHandler != null) {
			mHandler.removeMessages(MSG_MRT_PACKET);
		}

		if (mHandlerNetty != null) {
			mHandlerNetty.removeMessages(MSG_MRT_PACKET_BYTES);
		}
	}
}
