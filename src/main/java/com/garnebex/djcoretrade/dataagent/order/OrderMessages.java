/*
 * Defines MsgPack message types for placing and modifying orders, nested three deep: batch objects
 * hold request objects, and request objects hold item objects plus a type, an account id, text to
 * sign and a signature byte array. Each class calls its reset or clear from the constructor, so
 * callers start from empty strings, zero numbers (except OrderItem.cond) and empty lists before
 * filling the public fields. Each pack passes the fields to the inherited put under integer keys
 * numbered from 1 in field order.
 */
package com.garnebex.djcoretrade.dataagent.order;

import java.util.LinkedList;
import java.util.List;

import com.garnebex.djcoretrade.data.order.TimeInForce;

import pkt.codec.MsgPackObject;

public class OrderMessages {

	/**
	 * One modification entry; callers set the public fields directly and collect it into
	 * ModifyRequest.modifys through addModifys.
	 */
	public static final class ModifyOrderItem extends MsgPackObject {
		
		public String token;
		public int rid;
		public int type;
		public String tDate;
		public String aid;
		public int tt;
		public int qty;
		public int cond;
		public double price;
		
		public int priceType;
		public int preOrder;
		
		public String session;
		public String cookie;
		public String tradeId1;
		public String tradeId2;
		public String orderNo;
	
		public ModifyOrderItem() {
			reset();
		}
		
		/**
		 * Restores every field to an empty string or zero, so an instance can be reused without
		 * values left over from an earlier order.
		 */
		public void reset() {
			
			token = "";
			rid = 0;
			type = 0;
			tDate = "";
			aid = "";
			tt = 0;
			qty = 0;
			cond = 0;
			price = 0;
			priceType = 0;
			preOrder = 0;
			
			session = "";
			cookie = "";
			tradeId1 = "";
			tradeId2 = "";
			orderNo = "";
			
		}
		
		/**
		 * Keys run 1 to 16 in field order; a new field needs an unused number, or two values end
		 * up under the same key.
		 */
		public void pack() {
			put(1, token);
			put(2, rid);
			put(3, type);
			put(4, tDate);
			put(5, aid);
			put(6, tt);
			put(7, qty);
			put(8, cond);
			put(9, price);
			put(10, priceType);
			put(11, preOrder);
			put(12, session);
			put(13, cookie);
			put(14, tradeId1);
			put(15, tradeId2);
			put(16, orderNo);
		}
		
		
		
	}

	public static final class ModifyRequest extends MsgPackObject {

		
		public List modifys; // ModifyOrderItem
		public int type;
		public String aid;
		public String dataToSign;
		public byte[] dataSignature;
		
		public ModifyRequest() {
			reset();
		}
		
		/**
		 * Returns this so the call can be chained; the list is replaced rather than cleared, so a
		 * list obtained earlier keeps its items.
		 */
		public ModifyRequest reset() {
			
			modifys = new LinkedList();
					
			type = 0;
			aid = "";
			dataToSign = "";
			dataSignature = new byte[0];
			
			return this;
		}
		
		/**
		 * Appends each element in array order after whatever modifys already holds, keeping
		 * duplicates and nulls; a null array throws NullPointerException at profits.length.
		 */
		public void addModifys(ModifyOrderItem[] profits) {
			for (int i = 0; i < profits.length; i++) {
				modifys.add(profits[i]);
			}
		}
		
		public void pack() {
			put(1, modifys);
			put(2, type);
			put(3, aid);
			put(4, dataToSign);
			put(5, dataSignature);
		}
	}

	/**
	 * Groups several ModifyRequest objects; unlike BatchOrderRequest, pack writes key 1 even when
	 * the list is empty.
	 */
	public static final class BatchModifyRequest extends MsgPackObject {

		public List batchModifies;
	
		public BatchModifyRequest() {
			reset();
		}
		
		public BatchModifyRequest reset() {
			
			batchModifies = new LinkedList();
			
			return this;
		}
		
		public void addBatchModifies(ModifyRequest[] modifys) {
			for (int i = 0; i < modifys.length; i++) {
				batchModifies.add(modifys[i]);
			}
		}
		
		public void pack() {
			put(1, batchModifies);
		}
	}	

	/**
	 * One new-order entry, collected into OrderRequest.orders through addOrders.
	 */
	public static final class OrderItem extends MsgPackObject {

		public String token;
		public String tDate;
		public String aid;
		public int tt;
		public String xqId1;
		public String xqId2;

		public String bs1;
		public String bs2;
		public int qty;
		public double price;
		public int priceType;
		public int ot;
		public int cond;
		
		public int  payType;
		public String payCurrency;
		public int timeType;
		public String gtcDate;
		
		public String session;
		public String cookie;
		
		public OrderItem() {
			reset();
		}
		
		/**
		 * Leaves out session and cookie, and quotes only aid, xqId1, xqId2 and payCurrency.
		 */
		@Override
		public String toString() {
			return "Order{" +
					"token=" + token +
					", tDate=" + tDate +
					", aid='" + aid + '\'' +
					", tt=" + tt +
					", ot=" + ot +
					", xqId1='" + xqId1 + '\'' +
					", xqId2='" + xqId2 + '\'' +
					", bs1=" + bs1 +
					", bs2=" + bs2 +
					", priceType=" + priceType +
					", price=" + price +
					", cond=" + cond +
					", qty=" + qty +
					", payType=" + payType +
					", payCurrency='" + payCurrency + '\'' +
					", timeType=" + timeType +
					", gtcDate=" + gtcDate +
					
					'}';
		}
		
		public OrderItem reset() {
			token = "";
			tDate = "";
			aid = "";
			tt = 0;
			xqId1 = "";
			xqId2 = "";

			bs1 = "";
			bs2 = "";
			qty = 0;
			price = 0;
			priceType = 0;
			ot = 0;
			// cond is the only numeric field not reset to zero; it takes TimeInForce.None's code,
			// the same enum OrderDetailQueryAgent decodes with fromCode.
			cond = TimeInForce.None.getVersionCode();
			
			payType = 0;
			payCurrency =  "";

			timeType = 0;
			gtcDate = "";

			session = "";
			cookie = "";
			
			return this;
		}
		
		/**
		 * Keys 1 to 19; session and cookie go last, at 18 and 19.
		 */
		public void pack() {
			put(1, token);
			put(2, tDate);
			put(3, aid);
			put(4, tt);
			put(5, xqId1);
			put(6, xqId2);

			put(7, bs1);
			put(8, bs2);
			put(9, qty);
			put(10, price);
			put(11, priceType);
			put(12, ot);
			put(13, cond);
			
			put(14, payType);
			put(15, payCurrency);
			
			put(16, timeType);
			put(17, gtcDate);
			
			put(18, session);
			put(19, cookie);
		}
		
	}
	
	/**
	 * Groups OrderItem entries with signing data; the null initializer on orders is replaced at
	 * once by the constructor's reset.
	 */
	public static final class OrderRequest extends MsgPackObject {

		public List orders = null; // OrderItem
		public int type;
		public String aid;
		public String dataToSign;
		public byte[] dataSignature;
		
		public OrderRequest() {
			reset();
		}
		
		/**
		 * Unlike ModifyRequest.reset this returns nothing, so it cannot be chained.
		 */
		public void reset() {
			
			orders = new LinkedList();
					
			type = 0;
			aid = "";
			dataToSign = "";
			dataSignature = new byte[0];
		}
		
		/**
		 * The parameter shadows the field, which is why the list is reached as this.orders; a null
		 * array throws NullPointerException.
		 */
		public void addOrders(OrderItem[] orders) {
			for (int i = 0; i < orders.length; i++) {
				this.orders.add(orders[i]);
			}
		}
		
		public void pack() {
			put(1, orders);
			put(2, type);
			put(3, aid);
			put(4, dataToSign);
			put(5, dataSignature);
		}
	}
		
	/**
	 * The list is created by its field initializer, which runs before the constructor body; clear
	 * is inherited from MsgPackObject.
	 */
	public static final class BatchOrderRequest extends MsgPackObject {

		private List batchOrders = new LinkedList();
	
		public BatchOrderRequest() {
			clear();
		}
		
		/**
		 * A null array is ignored, but null elements inside a non-null array are still appended.
		 */
		public void addBatchOrders(OrderRequest[] orders) {
			
			if (orders != null) {
				for (int i = 0; i < orders.length; i++) {
					batchOrders.add(orders[i]);
				}
			}
		}
				
		// Only packs the list when it has entries
		public void pack() {
			
			// An empty batch therefore yields a packed object with no key 1 at all rather than an
			// empty list.
			if (batchOrders!=null && batchOrders.size()>0)
				put(1, batchOrders);
		}
	}
}
