/*
 * Declares each packet type as an enum constant that holds a numeric type and a tree of field
 * descriptors, each field with an integer key and names. While the enum class initializes, each
 * constant's constructor checks its top-level fields for repeated keys and JSON keys, marks every
 * nested field as belonging to that constant, indexes the top-level fields by FieldInfo and by
 * name, and sorts them by key. The static block at the end then fills the type-to-constant table
 * that getPacketDef reads and flags five update packets. The remaining methods classify a type by
 * numeric range, and derive the generated class name that getJavaClass loads by reflection.
 */
package pkt.def;

import android.util.SparseArray;

import dj.logger.DJLog;
import dj.util.MyString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pkt.def.fields.AlterField;
import pkt.def.fields.ArrayField;
import pkt.def.fields.AttrField;
import pkt.def.fields.BaseField;
import pkt.def.fields.BytesField;
import pkt.def.fields.CarryField;
import pkt.def.fields.ElementValueField;
import pkt.def.fields.IntField;
import pkt.def.fields.LongField;
import pkt.def.fields.MapField;
import pkt.def.fields.ObjectField;
import pkt.def.fields.PacketField;
import pkt.def.fields.PtField;
import pkt.def.fields.RowField;
import pkt.def.fields.SoloField;
import pkt.def.fields.StringField;

public enum PacketDef {
	/**
	 * Type 901 with a seq under FieldInfo.call_seq at key 2 and eight string fields at keys 3 to
	 * 10; 901 falls in the first range isCommand accepts, but isRef is false for it. The keys are
	 * already ascending, so the constructor's sort keeps this order.
	 */
	Connect(901, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.appid, 3, "appid", "appid"), //
			new StringField(FieldInfo.jduserid, 4, "jduserid", "jduserid"), //
			new StringField(FieldInfo.jdkey, 5, "jdkey", "jdkey"), //
			new StringField(FieldInfo.token, 6, "token", "token"), //
			new StringField(FieldInfo.session, 7, "session", "session"), //
			new StringField(FieldInfo.ver, 8, "ver", "ver"), //
			new StringField(FieldInfo.lang, 9, "lang", "lang"), //
			new StringField(FieldInfo.opt_connect_extra, 10, "extra", "extra")), //
	
	/**
	 * Type 801 sits in the 801 to 806 range that isCommand accepts. Its seq uses
	 * FieldInfo.ret_seq, where requests such as Connect use call_seq, but it is built with the
	 * same name strings.
	 */
	ConnectStatus(801, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new IntField(FieldInfo.opt_serverid, 5, "serverid", "serverid")), //
	
	/**
	 * Type 902 with two int fields at keys 2 and 3, so getFields returns three entries counting
	 * the PtField.
	 */
	Alive(902, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.pkt_count, 3, "count", "count")), //
	
	AliveStatus(802, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.server_time, 3, "time", "time"), //
			new IntField(FieldInfo.pkt_count, 4, "count", "count")), //
	
	/**
	 * Only the PtField is declared, so getFields has one entry and getAllFields adds nothing to
	 * it; isCommand is still true because 903 lies in 901 to 905.
	 */
	Disconnect(903, new PtField()),
	
	/**
	 * Uses FieldInfo.must_err and must_msg where ConnectStatus uses opt_err and opt_msg under the
	 * same name strings, so lookups by FieldInfo differ between the two while lookups by name need
	 * not.
	 */
	DisconnectStatus(803, new PtField(), //
			new StringField(FieldInfo.must_err, 2, "err", "err"), //
			new StringField(FieldInfo.must_msg, 3, "msg", "msg"), //
			new IntField(FieldInfo.opt_switch, 4, "switch", "switch")), //
	
	/**
	 * Type 804, the last of the 801 to 806 status types here that isCommand accepts, with just the
	 * two must_ text fields.
	 */
	ErrorStatus(804, new PtField(), //
			new StringField(FieldInfo.must_err, 2, "err", "err"), //
			new StringField(FieldInfo.must_msg, 3, "msg", "msg")), //
	
	/**
	 * Type 904 with only the PtField, inside the 901 to 905 range of isCommand.
	 */
	Suspend(904, new PtField()), //
	
	/**
	 * Type 905, the top of the first isCommand range; 906 (Hello) already falls outside it.
	 */
	Resume(905, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq")), //
	
	/**
	 * Type 805 with ret_seq at key 2 and a server time string at key 3.
	 */
	ResumeStatus(805, new PtField(),//
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.server_time, 3, "time", "time")),//
	
	/**
	 * Type 921, the low end of the range isRef accepts. It carries FieldInfo.quote_id at key 3,
	 * not FieldInfo.id as AllRef does, so a lookup by FieldInfo.id finds nothing here.
	 */
	QuoteRef(921, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.quote_id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch"), //
			new StringField(FieldInfo.opt_fs, 5, "fs", "fs"), //
			new IntField(FieldInfo.opt_syminfo_ready, 6, "syminfo", "syminfo"), //
			new StringField(FieldInfo.syminfo_chksum, 7, "chksum", "chksum")), //
	
	/**
	 * Type 926, inside 921 to 931, so both isRef and isCommand return true.
	 */
	AllRef(926, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch")), //
	
	/**
	 * Type 806 is outside the isRef range; isAboutRef still returns true for it through its
	 * explicit comparison with RefStatus. _getAllFields on the esym field yields the ArrayField
	 * followed by its ElementValueField, and both are given this constant as owner.
	 */
	RefStatus(806, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new ArrayField("ErrorSymbol", FieldInfo.opt_error_symbol, 5, "esym", "esym", new ElementValueField(XType.XString))), //
	
	/**
	 * Type 1, below every isCommand range. Its data is a MapField of integer keys to strings at
	 * key 4; tdate sits at top-level key 5, so unlike MinTickUpdate it is in this constant's
	 * lookup maps.
	 */
	SunRise(1, new PtField(), //
			new StringField(FieldInfo.id, 2, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 3, "ch", "ch"), //
			new MapField("Data", FieldInfo.sunrise_d, 4, "data", "d", XType.XInteger, XType.XString), //
			new IntField(FieldInfo.tdate_yyyyMMdd, 5, "tdate", "tdate")), //
	
	/**
	 * Type 956 is the top of the 951 to 956 range of isCommand; GetSymInfo at 957 already falls
	 * outside it.
	 */
	GetQuote(956, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_getquote_id, 3, "id", "id")), //
	
	/**
	 * The ticks sit under an AlterField with two branches that both use key 1, so the branches are
	 * told apart by their fields (Decoder.findAlterMatchField). AlterField is an ObjectField, so
	 * _getAllFields walks both branches.
	 */
	QuoteUpdate(2, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.id, 5, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 6, "ch", "ch"), //
			
			new ObjectField("Data", FieldInfo.opt_quote_d, 7, "data", "d",//
					new MapField("QuteHeader", FieldInfo.quote_d_h, 1, "header", "h", XType.XInteger, XType.XString),//
					new ArrayField("Ticks", FieldInfo.quote_d_t, 2, "ticks", "t",//
							new AlterField("QuoteTick", FieldInfo.quote_d_t_alter, 1, "tick_alter", "tick_alter", //
									new MapField("QuoteTimeTick", FieldInfo.quote_d_t_time, 1, "time", "time", XType.XInteger, XType.XString, //
											new IntField(FieldInfo.quote_tick, 1, "tick", "tick"), //
											new IntField(FieldInfo.quote_idx, 2, "idx", "idx")), //
									new ObjectField("QuoteNonTimeTick", FieldInfo.quote_d_t_nontime, 1, "nontime", "nontime", //
											new IntField(FieldInfo.quote_tick, 1, "tick", "tick"), //
											new IntField(FieldInfo.quote_f, 3, "fieldno", "f"), //
											new ArrayField("NonTimeData", FieldInfo.quote_l, 4, "list", "l", new ElementValueField(XType.XString))) //
									)), //
							new IntField(FieldInfo.tdate_yyyyMMdd, 3, "tdate", "tdate")),//
					
					new IntField(FieldInfo.opt_snap, 8, "snap", "snap")), //
	
	/**
	 * Type 922, within the isRef range, with five top-level fields at keys 2 to 6.
	 */
	MinTickRef(922, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new StringField(FieldInfo.mintick_type, 4, "mtype", "mtype"), //
			new IntField(FieldInfo.opt_ch, 5, "ch", "ch"), //
			new IntField(FieldInfo.opt_mintick_freq, 6, "freq", "freq")), //
	
	/**
	 * The fourteen fields inside Data are not in m_hmField or m_hmQryField, since the constructor
	 * indexes only top-level fields; reaching tdate or the list means going through the
	 * ObjectField's own fields. The constructor's duplicate-key checks also stop at the top level.
	 */
	MinTickUpdate(3, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.id, 5, "id", "id"), //
			new StringField(FieldInfo.mintick_type, 6, "mtype", "mtype"), //
			new IntField(FieldInfo.opt_ch, 7, "ch", "ch"), //
			new IntField(FieldInfo.opt_mintick_freq, 8, "freq", "freq"), //
			new ObjectField("Data", FieldInfo.opt_mintick_d, 9, "data", "d", //
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.tradetime_hhmm, 2, "tradetime", "tradetime"), //
					new IntField(FieldInfo.mintick_first_hhmm, 3, "first", "first"), //
					new IntField(FieldInfo.mintick_last_hhmm, 4, "last", "last"), //
					new IntField(FieldInfo.start_update_hhmm, 5, "start", "start"), //
					new IntField(FieldInfo.end_update_hhmm, 6, "end", "end"), //
					new IntField(FieldInfo.opt_more, 7, "more", "more"), //
					new IntField(FieldInfo.opt_low, 8, "low", "low"), //
					new IntField(FieldInfo.opt_high, 9, "high", "high"), //
					new IntField(FieldInfo.opt_lowtime, 10, "lowtime", "lowtime"), //
					new IntField(FieldInfo.opt_hightime, 11, "hightime", "hightime"), //
					new IntField(FieldInfo.opt_ls, 12, "ls", "ls"), //
					new ArrayField("MinTickData", FieldInfo.mintick_d_l, 13, "list", "l", new ElementValueField(XType.XString)), //
					new IntField(FieldInfo.basedate, 14, "basedate", "basedate")//
					)), //
	
	/**
	 * Type 4 with no field built with the name "seq"; its Data object holds six int fields at keys
	 * 1 to 6.
	 */
	MinTickHistUpdate(4, new PtField(), //
			new StringField(FieldInfo.id, 2, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 3, "ch", "ch"), //
			new IntField(FieldInfo.opt_mintick_freq, 4, "freq", "freq"), //
			new ObjectField("Data", FieldInfo.mintickhist_d, 5, "data", "d", //
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.tradetime_hhmm, 2, "tradetime", "tradetime"), //
					new IntField(FieldInfo.mintick_first_hhmm, 3, "first", "first"), //
					new IntField(FieldInfo.mintick_last_hhmm, 4, "last", "last"), //
					new IntField(FieldInfo.start_update_hhmm, 5, "start", "start"), //
					new IntField(FieldInfo.end_update_hhmm, 6, "end", "end") //
					)), //
	
	/**
	 * Type 951, the low end of the third isCommand range, with eight top-level fields at keys 2 to
	 * 9.
	 */
	GetMinTickHist(951, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new StringField(FieldInfo.mintick_type, 4, "mtype", "mtype"), //
			new IntField(FieldInfo.opt_ch, 5, "ch", "ch"), //
			new IntField(FieldInfo.opt_mintick_freq, 6, "freq", "freq"), //
			new IntField(FieldInfo.tdate_yyyyMMdd, 7, "tdate", "tdate"), //
			new IntField(FieldInfo.opt_start_hhmm, 8, "start", "start"), //
			new IntField(FieldInfo.opt_end_hhmm, 9, "end", "end")), //
	
	/**
	 * Type 923, within the isRef range; tick is carried under FieldInfo.tickref_tick at key 5.
	 */
	TickRef(923, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch"), //
			new IntField(FieldInfo.tickref_tick, 5, "tick", "tick"), //
			new IntField(FieldInfo.opt_tickref_prefetch, 6, "prefetch", "prefetch")), //
	
	/**
	 * Type 952 with the opt_ one-based start and end fields at keys 7 and 8.
	 */
	GetTickHist(952, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch"), //
			new IntField(FieldInfo.tickref_tick, 5, "tick", "tick"), //
			new IntField(FieldInfo.tdate_yyyyMMdd, 6, "tdate", "tdate"), //
			new IntField(FieldInfo.opt_start_get_1_based, 7, "start", "start"), //
			new IntField(FieldInfo.opt_end_get_1_based, 8, "end", "end")), //
	
	/**
	 * The two AlterField branches reuse the names tick, tdate and ls inside their own objects;
	 * these repeats are never checked, because the constructor compares keys and JSON keys only
	 * among top-level fields. _getAllFields lists the TimeTick object and its ten children before
	 * the NonTimeTick object and its six.
	 */
	TickUpdate(5, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.id, 5, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 6, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.opt_tick_d, 7, "data", "d", //
					new AlterField("Tick", FieldInfo.tick_d_alter, 1, "tick", "tick", //
							new ObjectField("TimeTick", FieldInfo.tick_d_time, 1, "time", "time", //
									new IntField(FieldInfo.tick_d_tick, 1, "tick", "tick"), //
									new IntField(FieldInfo.tdate_yyyyMMdd, 2, "tdate", "tdate"), //
									new IntField(FieldInfo.opt_ls, 3, "ls", "ls"), //
									new IntField(FieldInfo.tick_d_time_first, 4, "first", "first"), //
									new IntField(FieldInfo.tick_d_time_last, 5, "last", "last"), //
									new IntField(FieldInfo.tick_d_time_start, 6, "start", "start"), //
									new IntField(FieldInfo.tick_d_time_end, 7, "end", "end"), //
									new IntField(FieldInfo.opt_more, 8, "more", "more"), //
									new IntField(FieldInfo.tick_d_time_f, 9, "fieldno", "f"), //
									new ArrayField("TimeTickList", FieldInfo.tick_d_time_l, 10, "list", "l", new ElementValueField(XType.XString))), //
							
							new ObjectField("NonTimeTick", FieldInfo.tick_d_nontime, 1, "nontime", "nontime", //
									new IntField(FieldInfo.tick_d_tick, 1, "tick", "tick"), //
									new IntField(FieldInfo.tdate_yyyyMMdd, 2, "tdate", "tdate"), //
									new IntField(FieldInfo.opt_ls, 3, "ls", "ls"), //
									new IntField(FieldInfo.tickhist_total, 4, "total", "total"), //
									new IntField(FieldInfo.tick_d_nontime_f, 5, "fieldno", "f"), //
									new ArrayField("NonTimeTickList", FieldInfo.tick_d_nontime_l, 6, "list", "l", new ElementValueField(XType.XString))) //
							)//
					)), //
	
	/**
	 * Type 6 with no top-level seq; its Data object holds six int fields, the first under
	 * FieldInfo.tickhist_tick.
	 */
	TickHistUpdate(6, new PtField(), //
			new StringField(FieldInfo.id, 2, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 3, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.tickhist_d, 4, "data", "d", //
					new IntField(FieldInfo.tickhist_tick, 1, "tick", "tick"), //
					new IntField(FieldInfo.tdate_yyyyMMdd, 2, "tdate", "tdate"), //
					new IntField(FieldInfo.first_update_index, 3, "first", "first"), //
					new IntField(FieldInfo.last_update_index, 4, "last", "last"), //
					new IntField(FieldInfo.start_update_index, 5, "start", "start"), //
					new IntField(FieldInfo.end_update_index, 6, "end", "end") //
					)), //
	
	/**
	 * Type 955; unlike GetTickHist, start and end here use FieldInfo.start_get_1_based and
	 * end_get_1_based rather than the opt_ variants.
	 */
	GetPVH(955, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch"), //
			new IntField(FieldInfo.tdate_yyyyMMdd, 5, "tdate", "tdate"), //
			new IntField(FieldInfo.start_get_1_based, 6, "start", "start"), //
			new IntField(FieldInfo.end_get_1_based, 7, "end", "end")), //
	
	/**
	 * Type 925, inside the isRef range, with just seq and id.
	 */
	PVHRef(925, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id")), //
	
	/**
	 * Top-level keys run 2, 3, 4, 5, 7, 8 and the Data keys 1, 2, 5, 6, 7, 8; gaps are allowed,
	 * since the constructor only rejects repeats and sorts in ascending order.
	 */
	PVHUpdate(12, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.id, 5, "id", "id"), //
			
			new ObjectField("Data", FieldInfo.opt_pvh_d, 7, "data", "d",//
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.opt_ls, 2, "ls", "ls"), //
					new IntField(FieldInfo.opt_odd, 5, "odd", "odd"), //
					new ArrayField("PVHData", FieldInfo.pvh_d_l, 6, "list", "l", new ElementValueField(XType.XString)), //
					new IntField(FieldInfo.opt_totalpkts, 7, "totalpkts", "totalpkts"), //
					new IntField(FieldInfo.opt_pktid, 8, "pktid", "pktid")), //
			new IntField(FieldInfo.pvh_count, 8, "count", "count")), //
	
	/**
	 * Type 924, within the isRef range; the id uses FieldInfo.news_id rather than FieldInfo.id.
	 */
	NewsRef(924, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.news_id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch")), //
	
	/**
	 * Type 8. Its Data reuses FieldInfo.sunrise_d like SunRise, but here it is an ObjectField
	 * holding one tdate at key 1, not a MapField.
	 */
	NewsSunRise(8, new PtField(), //
			new StringField(FieldInfo.news_id, 2, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 3, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.sunrise_d, 4, "data", "d",//
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"))), //
	
	/**
	 * _getAllFields walks this tree depth first, parent before children: Data, its six int fields,
	 * the NewsData array, the News object, then time and content.
	 */
	NewsContentUpdate(14, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.news_id, 5, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 6, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.opt_news_d, 7, "data", "d",//
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.news_d_first, 2, "first", "first"), //
					new IntField(FieldInfo.news_d_last, 3, "last", "last"), //
					new IntField(FieldInfo.news_d_start, 4, "start", "start"), //
					new IntField(FieldInfo.news_d_end, 5, "end", "end"), //
					new IntField(FieldInfo.opt_more, 6, "more", "more"), //
					new ArrayField("NewsData", FieldInfo.news_d_news, 7, "news", "news", //
							new ObjectField("News", FieldInfo.news_d_news_data, 1, "d_news", "d_news", //
									new IntField(FieldInfo.news_time_hhmmss, 1, "time", "time"), //
									new StringField(FieldInfo.news_content, 2, "content", "content"))))), //
	
	/**
	 * Type 9, with the same Data layout as NewsContentUpdate except that each News object carries
	 * four fields (time, title, related, imgurl) instead of two.
	 */
	NewsUpdate(9, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.news_id, 5, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 6, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.opt_news_d, 7, "data", "d",//
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.news_d_first, 2, "first", "first"), //
					new IntField(FieldInfo.news_d_last, 3, "last", "last"), //
					new IntField(FieldInfo.news_d_start, 4, "start", "start"), //
					new IntField(FieldInfo.news_d_end, 5, "end", "end"), //
					new IntField(FieldInfo.opt_more, 6, "more", "more"), //
					new ArrayField("NewsData", FieldInfo.news_d_news, 7, "news", "news", //
							new ObjectField("News", FieldInfo.news_d_news_data, 1, "d_news", "d_news", //
									new IntField(FieldInfo.news_time_hhmmss, 1, "time", "time"), //
									new StringField(FieldInfo.news_title, 2, "title", "title"), //
									
									new StringField(FieldInfo.opt_news_related, 3, "related", "related"), //
									new StringField(FieldInfo.opt_news_imgurl, 4, "imgurl", "imgurl"))))), //
	
	/**
	 * Type 10 with no top-level seq; the Data object holds tdate and four range fields at keys 1
	 * to 5.
	 */
	NewsHistUpdate(10, new PtField(), //
			new StringField(FieldInfo.news_id, 2, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 3, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.newshist_d, 4, "data", "d", //
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.newshist_first, 2, "first", "first"), //
					new IntField(FieldInfo.newshist_last, 3, "last", "last"), //
					new IntField(FieldInfo.newshist_start, 4, "start", "start"), //
					new IntField(FieldInfo.newshist_start, 5, "end", "end"))), //
	
	/**
	 * Type 954, inside 951 to 956, so isCommand returns true.
	 */
	GetNewsHist(954, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.news_id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch"), //
			new IntField(FieldInfo.tdate_yyyyMMdd, 5, "tdate", "tdate"), //
			new IntField(FieldInfo.opt_start_get_1_based, 6, "start", "start"), //
			new IntField(FieldInfo.opt_end_get_1_based, 7, "end", "end")), //
	
	/**
	 * Same field layout as GetNewsHist, but type 958 is outside every isCommand range, so
	 * isCommand returns false here while it returns true for GetNewsHist.
	 */
	GetNewsContent(958, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.news_id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch"), //
			new IntField(FieldInfo.tdate_yyyyMMdd, 5, "tdate", "tdate"), //
			new IntField(FieldInfo.opt_start_get_1_based, 6, "start", "start"), //
			new IntField(FieldInfo.opt_end_get_1_based, 7, "end", "end")), //
	
	/**
	 * Type 953, within the third isCommand range, with seq, news id and ch.
	 */
	GetNewsStatus(953, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.news_id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 4, "ch", "ch")), //
	
	/**
	 * Type 7 uses the required ret_seq at key 2, where the other news updates use opt_ret_seq.
	 */
	NewsStatusUpdate(7, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.news_id, 5, "id", "id"), //
			new IntField(FieldInfo.opt_ch, 6, "ch", "ch"), //
			new ObjectField("Data", FieldInfo.opt_newsstat_d, 7, "data", "d",//
					new IntField(FieldInfo.tdate_yyyyMMdd, 1, "tdate", "tdate"), //
					new IntField(FieldInfo.newsstat_total, 2, "total", "total"))),//
	
	/**
	 * Its seq is FieldInfo.seq_id rather than call_seq or ret_seq, but it is built with the name
	 * "seq" like the others.
	 */
	RTMessage(11, new PtField(), //
			new IntField(FieldInfo.msgtype, 2, "msgtype", "msgtype"), //
			new StringField(FieldInfo.appid, 3, "appid", "appid"), //
			new IntField(FieldInfo.idtype, 4, "idtype", "idtype"), //
			new StringField(FieldInfo.msg_id, 5, "id", "id"), //
			new StringField(FieldInfo.msg_lang, 6, "lang", "lang"), //
			new StringField(FieldInfo.msg_time, 7, "time", "time"), //
			new StringField(FieldInfo.msg_text, 8, "text", "text"), //
			new IntField(FieldInfo.seq_id, 9, "seq", "seq")), //
	
	/*
	 * 请求代码信息
	 */
	GetSymInfo(957, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.quote_id, 3, "id", "id")), //
	
	/**
	 * Type 13 with two MapFields of integer keys to strings at keys 6 and 7, followed by a
	 * checksum string at key 8.
	 */
	SymInfoUpdate(13, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.id, 5, "id", "id"), //
			new MapField("Info", FieldInfo.opt_syminfo, 6, "info", "info", XType.XInteger, XType.XString), //
			new MapField("InfoExtend", FieldInfo.opt_syminfoExtend, 7, "infoExtend", "infoExtend", XType.XInteger, XType.XString), //
			new StringField(FieldInfo.syminfo_chksum, 8, "chksum", "chksum")), //
	
	/**
	 * Type 906 is one past the 901 to 905 range, so isCommand returns false; the magic value is a
	 * BytesField at key 3.
	 */
	Hello(906, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new BytesField(FieldInfo.hello_magic, 3, "magic", "magic"), //
			new StringField(FieldInfo.app, 4, "app", "app"), //
			new StringField(FieldInfo.app_ver, 5, "ver", "ver")), //
	
	/**
	 * Same four fields as Hello under type 910; its generated class name is PHelloPacket.
	 */
	PHello(910, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new BytesField(FieldInfo.hello_magic, 3, "magic", "magic"), //
			new StringField(FieldInfo.app, 4, "app", "app"), //
			new StringField(FieldInfo.app_ver, 5, "ver", "ver")), //
	
	/**
	 * Type 807 lies just above the 801 to 806 range, so isCommand returns false; random is a
	 * BytesField at key 3.
	 */
	HelloChallenge(807, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new BytesField(FieldInfo.hello_random, 3, "random", "r"), //
			new StringField(FieldInfo.alg, 4, "alg", "alg")), //
	
	/**
	 * Type 908 carries an encrypted random value as a BytesField at key 3, plus optional cid and
	 * ack_pno fields.
	 */
	HelloResponse(908, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new BytesField(FieldInfo.encrypt_random, 3, "random", "r"), //
			new StringField(FieldInfo.opt_cid, 4, "cid", "cid"), //
			new IntField(FieldInfo.opt_ack_pno, 5, "ack_pno", "ack_pno")), //
	
	/**
	 * Type 808 with ten fields at keys 2 to 11, including an encrypted session key as a BytesField
	 * at key 8.
	 */
	HelloStatus(808, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.status, 3, "status", "status"), //
			new StringField(FieldInfo.opt_err, 4, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 5, "msg", "msg"), //
			new StringField(FieldInfo.cid, 6, "cid", "cid"), //
			new IntField(FieldInfo.cont, 7, "cont", "c"), //
			new BytesField(FieldInfo.encrypt_sessionkey, 8, "key", "key"), //
			new IntField(FieldInfo.opt_ack_pno, 9, "ack_pno", "ack_pno"), //
			new StringField(FieldInfo.server_time, 10, "time", "time"), //
			new StringField(FieldInfo.opt_server_address, 11, "address", "address")), //
	
	/**
	 * The array's element is a PacketField; _getAllFields descends past it only if that type is an
	 * ObjectField or ArrayField, since those are the only two cases the walk checks.
	 */
	Continue(810, new PtField(), //
			new ArrayField("Packets", FieldInfo.pkts, 2, "packets", "p", new PacketField(FieldInfo.pkt, 1, "pkt", "pkt"))), //
	
	/**
	 * Type 909 with seq and optional cid and ack_pno fields at keys 2 to 4.
	 */
	ServerConnect(909, new PtField(),//
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_cid, 3, "cid", "cid"), //
			new IntField(FieldInfo.opt_ack_pno, 4, "ack_pno", "ack_pno")), //
	
	/**
	 * Type 809 with ret_seq, cid, cont and an optional ack_pno at keys 2 to 5.
	 */
	ServerConnectStatus(809, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.cid, 3, "cid", "cid"), //
			new IntField(FieldInfo.cont, 4, "cont", "c"), //
			new IntField(FieldInfo.opt_ack_pno, 5, "ack_pno", "ack_pno")), //
	
	/**
	 * Arrays of objects sit at keys 5 and 14, with eight single-value fields at keys 6 to 13
	 * between them. Only those top-level fields are indexed by name, so mid, spid and the other
	 * SpotRefData members are reached through the array's element field.
	 */
	ServiceRef(961, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.uri, 3, "uri", "uri"), //
			new StringField(FieldInfo.opt_param, 4, "param", "param"), //
			new ArrayField("VAParams", FieldInfo.opt_vaparam, 5, "vaparams", "vaparams",//
					new ObjectField("VAParam", FieldInfo.vaparam, 1, "vaparam", "vaparam",//
							new StringField(FieldInfo.vaparam_name, 1, "name", "name"), //
							new StringField(FieldInfo.vaparam_value, 2, "value", "value"))), //
			new IntField(FieldInfo.sid, 6, "sid", "sid"), //
			new IntField(FieldInfo.opt_su, 7, "schemaUpdate", "su"),
			new IntField(FieldInfo.opt_du, 8, "dataUpdate", "du"),
			new IntField(FieldInfo.opt_init_on_ref, 9, "initOnRef", "init"),
			new IntField(FieldInfo.opt_update_on_attr, 10, "updateOnAttr", "au"),
			new IntField(FieldInfo.opt_update_on_rowcount, 11, "updateOnRowCount", "rcu"),
			new StringField(FieldInfo.opt_shash, 12, "shash", "shash"),
			new IntField(FieldInfo.opt_snapshot, 13, "snapshot", "snapshot"), //
			new ArrayField("SpotRefDatas", FieldInfo.opt_spot_refs, 14, "spotRefs", "spotRefs",//
					new ObjectField("SpotRefData", FieldInfo.spotref_data, 1, "spot_data", "spot_data",
							new IntField(FieldInfo.mid, 1, "mid", "mid"), //
							new IntField(FieldInfo.spid, 2, "spid", "spid"), //
							new IntField(FieldInfo.opt_startrow, 3, "start", "start"), //
							new IntField(FieldInfo.opt_endrow, 4, "end", "end"),
							new IntField(FieldInfo.opt_fixstart, 5, "fixstart", "fixstart"),
							new IntField(FieldInfo.opt_fixend, 6, "fixend", "fixend"),
							new StringField(FieldInfo.spot_mode, 7, "mode", "mode"), //
							new IntField(FieldInfo.opt_anchor, 8, "anchor", "anchor"),
							new IntField(FieldInfo.opt_spotinit, 9, "init", "init")) //
					) //
			) //
	, //
	
	/**
	 * Type 861 reports status, optional err and msg, and an optional sid at keys 2 to 6.
	 */
	ServiceRefStatus(861, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.status, 3, "status", "status"), //
			new StringField(FieldInfo.opt_err, 4, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 5, "msg", "msg"), //
			new IntField(FieldInfo.opt_sid, 6, "sid", "sid")), //
	
	/**
	 * Type 962 with seq and the sid at keys 2 and 3.
	 */
	ServiceUnref(962, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid")), //
	
	/**
	 * Type 862, with the same field layout as ServiceRefStatus.
	 */
	ServiceUnrefStatus(862, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.status, 3, "status", "status"), //
			new StringField(FieldInfo.opt_err, 4, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 5, "msg", "msg"), //
			new IntField(FieldInfo.opt_sid, 6, "sid", "sid")), //
	
	/**
	 * Type 977 with no field built as "seq"; sid plus the required err and msg.
	 */
	ServiceEnd(977, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new StringField(FieldInfo.must_err, 3, "err", "err"), //
			new StringField(FieldInfo.must_msg, 4, "msg", "msg")),
	
	/**
	 * One of the five constants the static block flags, so isVAforceUpdate returns true. Its
	 * SchemaData element uses "m" as its last name string, where SchemaInfo uses "s".
	 */
	SchemaUpdate(21, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new StringField(FieldInfo.shash, 3, "shash", "shash"), //
			new ArrayField("SchemaDatas", FieldInfo.model_schemas, 4, "modelSchemas", "modelSchemas",//
					new ObjectField("SchemaData", FieldInfo.schema, 1, "modelSchema", "m",//
							new StringField(FieldInfo.model_name, 1, "name", "name"),//
							new StringField(FieldInfo.model_type, 2, "type", "type"),//
							new IntField(FieldInfo.mid, 3, "mid", "mid"),//
							new StringField(FieldInfo.attr_schema, 4, "attr", "a"), //
							new StringField(FieldInfo.value_schema, 5, "value", "v"))//
			) //
	),
	
	/**
	 * Flagged by the static block, so isVAforceUpdate returns true; AttrField at key 4 and
	 * SoloField at key 5 both use the opt_ FieldInfo values.
	 */
	SoloUpdate(22, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new AttrField(FieldInfo.opt_model_attr, 4, "attr", "a"),//
			new SoloField(FieldInfo.opt_model_solo, 5, "value", "v")), //
	
	/**
	 * Flagged by the static block; each row is a plain RowField at key 1 inside the Rows array.
	 */
	GridUpdate(23, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new IntField(FieldInfo.total_rows, 4, "total", "total"), //
			new IntField(FieldInfo.opt_startrow, 5, "start", "start"), //
			new IntField(FieldInfo.opt_endrow, 6, "end", "end"), //
			new AttrField(FieldInfo.opt_model_attr, 7, "attr", "a"),//
			new ArrayField("Rows", FieldInfo.opt_model_rows, 8, "rows", "r",//
					new RowField(FieldInfo.model_row, 1, "value", "v"))), //
	
	/**
	 * Not listed in the static block's switch, so m_bVAforceUpdate stays false; rows use
	 * FieldInfo.model_rows rather than opt_model_rows.
	 */
	GridInsert(24, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new IntField(FieldInfo.total_rows, 4, "total", "total"), //
			new IntField(FieldInfo.row_index, 5, "ndx", "ndx"), //
			new AttrField(FieldInfo.opt_model_attr, 6, "attr", "a"),//
			new ArrayField("Rows", FieldInfo.model_rows, 7, "rows", "r",//
					new RowField(FieldInfo.model_row, 1, "value", "v"))), //
	
	/**
	 * Type 25, likewise left with m_bVAforceUpdate false; the Rows array sits at key 6.
	 */
	GridAppend(25, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new IntField(FieldInfo.total_rows, 4, "total", "total"), //
			new AttrField(FieldInfo.opt_model_attr, 5, "attr", "a"),//
			new ArrayField("Rows", FieldInfo.model_rows, 6, "rows", "r", new RowField(FieldInfo.model_row, 1, "value", "v"))), //
	
	/**
	 * Type 26 carries a row range and attributes but no Rows array.
	 */
	GridDelete(26, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new IntField(FieldInfo.total_rows, 4, "total", "total"), //
			new IntField(FieldInfo.start_row, 5, "start", "start"), //
			new IntField(FieldInfo.end_row, 6, "end", "end"), //
			new AttrField(FieldInfo.opt_model_attr, 7, "attr", "a")), //
	
	/**
	 * Type 963 with seq, sid and mid at keys 2 to 4.
	 */
	SoloGet(963, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid")), //
	
	/**
	 * Uses the required model_attr and model_solo where SoloUpdate uses their opt_ forms, under
	 * the same name strings.
	 */
	SoloData(863, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new AttrField(FieldInfo.model_attr, 5, "attr", "a"),//
			new SoloField(FieldInfo.model_solo, 6, "value", "v")), //
	
	/**
	 * Type 964 with seq, sid, mid and a start and end row at keys 2 to 6.
	 */
	GridGet(964, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.start_row, 5, "start", "start"),//
			new IntField(FieldInfo.end_row, 6, "end", "end")), //
	
	/**
	 * Type 864 with total rows, optional start and end rows, attributes and a Rows array at keys 5
	 * to 9.
	 */
	GridData(864, new PtField(), //
			new IntField(FieldInfo.opt_ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.total_rows, 5, "total", "total"),//
			new IntField(FieldInfo.opt_start_row, 6, "start", "start"),//
			new IntField(FieldInfo.opt_end_row, 7, "end", "end"),//
			new AttrField(FieldInfo.model_attr, 8, "attr", "a"),//
			new ArrayField("Rows", FieldInfo.opt_model_rows, 9, "rows", "r", new RowField(FieldInfo.model_row, 1, "value", "v"))), //
	
	/**
	 * Type 33 with a CarryField at key 7 and no field built as "seq".
	 */
	InfoUpdate(33, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.opt_mid, 3, "mid", "mid"), //
			new StringField(FieldInfo.cmd, 4, "cmd", "cmd"), //
			new StringField(FieldInfo.opt_param, 5, "param", "param"), //
			new StringField(FieldInfo.opt_mime, 6, "mime", "mime"), //
			new CarryField(FieldInfo.opt_data, 7, "data", "data")),//
	
	/**
	 * Type 877, with the same three fields as ErrorStatus but a ret_seq in front.
	 */
	ErrorGetStatus(877, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.must_err, 3, "err", "err"), //
			new StringField(FieldInfo.must_msg, 4, "msg", "msg")),//
	
	/**
	 * Type 965 with six fields at keys 2 to 7; SoloSpotReref at 966 repeats the same layout.
	 */
	SoloSpotRef(965, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new StringField(FieldInfo.spot_mode, 6, "mode", "mode"), //
			new IntField(FieldInfo.opt_spotinit, 7, "init", "init")), //
	
	/*
	 * Reref
	 */
	SoloSpotReref(966, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new StringField(FieldInfo.spot_mode, 6, "mode", "mode"), //
			new IntField(FieldInfo.opt_spotinit, 7, "init", "init")), //
	
	/**
	 * Type 967 with eleven fields at keys 2 to 12, the same layout that GridSpotReref repeats
	 * under 968.
	 */
	GridSpotRef(967, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new IntField(FieldInfo.start_row, 6, "start", "start"), //
			new IntField(FieldInfo.end_row, 7, "end", "end"), //
			new IntField(FieldInfo.opt_fixstart, 8, "fixstart", "fixstart"),
			new IntField(FieldInfo.opt_fixend, 9, "fixend", "fixend"),
			new StringField(FieldInfo.spot_mode, 10, "mode", "mode"),
			new IntField(FieldInfo.opt_anchor, 11, "anchor", "anchor"),
			new IntField(FieldInfo.opt_spotinit, 12, "init", "init")), //
	/**
	 * Type 968, identical in fields to GridSpotRef; only the type number and generated class name
	 * differ.
	 */
	GridSpotReref(968, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new IntField(FieldInfo.start_row, 6, "start", "start"), //
			new IntField(FieldInfo.end_row, 7, "end", "end"), //
			new IntField(FieldInfo.opt_fixstart, 8, "fixstart", "fixstart"),
			new IntField(FieldInfo.opt_fixend, 9, "fixend", "fixend"),
			new StringField(FieldInfo.spot_mode, 10, "mode", "mode"),
			new IntField(FieldInfo.opt_anchor, 11, "anchor", "anchor"),
			new IntField(FieldInfo.opt_spotinit, 12, "init", "init")), //
	
	/**
	 * Type 865 with twelve fields at keys 2 to 13, mostly optional spot details around a required
	 * status at key 10.
	 */
	SpotRefStatus(865, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.opt_spot_order, 3, "sorder", "sorder"), //
			new IntField(FieldInfo.sid, 4, "sid", "sid"), //
			new IntField(FieldInfo.mid, 5, "mid", "mid"), //
			new IntField(FieldInfo.opt_spid, 6, "spid", "spid"), //
			new StringField(FieldInfo.opt_spot_mode, 7, "mode", "mode"), //
			new IntField(FieldInfo.opt_startrow, 8, "start", "start"), //
			new IntField(FieldInfo.opt_endrow, 9, "end", "end"), //
			new IntField(FieldInfo.status, 10, "status", "status"), //
			new StringField(FieldInfo.opt_err, 11, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 12, "msg", "msg"), //
			new IntField(FieldInfo.opt_spotinit, 13, "init", "init")), //
	
	/**
	 * Type 969 with seq, sid, mid and spid at keys 2 to 5.
	 */
	SpotUnref(969, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid")), //
	
	/**
	 * Type 869 with seven fields at keys 2 to 8, ending in optional err and msg.
	 */
	SpotUnrefStatus(869, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new IntField(FieldInfo.status, 6, "status", "status"), //
			new StringField(FieldInfo.opt_err, 7, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 8, "msg", "msg")), //
	
	/**
	 * Same layout as SoloUpdate under type 27, and also flagged by the static block.
	 */
	SoloSpotUpdate(27, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new AttrField(FieldInfo.opt_model_attr, 4, "attr", "a"),//
			new SoloField(FieldInfo.opt_model_solo, 5, "value", "v")), //
	
	/**
	 * Flagged by the static block. Unlike GridUpdate, each row is an object pairing an index at
	 * key 1 with a RowField at key 2.
	 */
	GridSpotUpdate(31, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new IntField(FieldInfo.total_rows, 4, "total", "total"), //
			new AttrField(FieldInfo.opt_model_attr, 5, "attr", "a"),//
			new ArrayField("Rows", FieldInfo.opt_model_rows, 6, "rows", "r",//
					new ObjectField("RowData", FieldInfo.row_data, 1, "row_data", "row_data",//
							new IntField(FieldInfo.row_index, 1, "ndx", "ndx"),//
							new RowField(FieldInfo.model_row, 2, "value", "v")) //
			) //
	), //
	
	/**
	 * Type 36 with seven fields at keys 2 to 8 and no field built as "seq".
	 */
	GridSpotChange(36, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new IntField(FieldInfo.mid, 3, "mid", "mid"), //
			new IntField(FieldInfo.spid, 4, "spid", "spid"), //
			new StringField(FieldInfo.spot_mode, 5, "mode", "mode"), //
			new IntField(FieldInfo.opt_anchor, 6, "anchor", "anchor"),
			new IntField(FieldInfo.start_row, 7, "start", "start"), //
			new IntField(FieldInfo.end_row, 8, "end", "end")), //
	
	/**
	 * Type 975 with seq, sid, mid and spid at keys 2 to 5.
	 */
	SoloSpotGet(975, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid")), //
	
	/**
	 * Type 875 uses the required model_attr and model_solo at keys 6 and 7.
	 */
	SoloSpotData(875, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new AttrField(FieldInfo.model_attr, 6, "attr", "a"),//
			new SoloField(FieldInfo.model_solo, 7, "value", "v")), //
	
	/**
	 * Type 976, with the same four fields as SoloSpotGet.
	 */
	GridSpotGet(976, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid")), //
	
	/**
	 * Type 876 with ten top-level fields, the Rows array of RowField at key 10.
	 */
	GridSpotData(876, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new IntField(FieldInfo.spid, 5, "spid", "spid"), //
			new IntField(FieldInfo.total_rows, 6, "total", "total"),//
			new IntField(FieldInfo.opt_start_row, 7, "start", "start"),//
			new IntField(FieldInfo.opt_end_row, 8, "end", "end"),//
			new AttrField(FieldInfo.model_attr, 9, "attr", "a"),//
			new ArrayField("Rows", FieldInfo.opt_model_rows, 10, "rows", "r", new RowField(FieldInfo.model_row, 1, "value", "v")) //
	),//
	
	/**
	 * Type 970 with a VAParams array at key 6, a CarryField at key 7 and an optional timeout at
	 * key 8.
	 */
	Request(970, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.uri, 3, "uri", "uri"), //
			new StringField(FieldInfo.cmd, 4, "cmd", "cmd"), //
			new StringField(FieldInfo.opt_param, 5, "param", "param"), //
			new ArrayField("VAParams", FieldInfo.opt_vaparam, 6, "vaparams", "vaparams",//
					new ObjectField("VAParam", FieldInfo.vaparam, 1, "vaparam", "vaparam",//
							new StringField(FieldInfo.vaparam_name, 1, "name", "name"), //
							new StringField(FieldInfo.vaparam_value, 2, "value", "value"))),//
			new CarryField(FieldInfo.opt_req_data, 7, "data", "data"),//
			new IntField(FieldInfo.opt_timeout, 8, "timeout", "timeout")//
	) //
	, //
	
	/**
	 * Type 978 with its own seq and a pseq at keys 2 and 3.
	 */
	RequestCancel(978, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.pseq, 3, "pseq", "pseq")), //
	
	/**
	 * Type 870 with ten fields at keys 2 to 11, ending in a CarryField.
	 */
	RequestStatus(870, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sorder, 3, "sorder", "sorder"), //
			new IntField(FieldInfo.status, 4, "status", "status"), //
			new IntField(FieldInfo.opt_finish, 5, "finish", "finish"), //
			new StringField(FieldInfo.opt_err, 6, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 7, "msg", "msg"), //
			new StringField(FieldInfo.opt_mime, 8, "mime", "mime"), //
			new StringField(FieldInfo.opt_resp, 9, "resp", "resp"), //
			new CarryField(FieldInfo.opt_resp_data, 10, "data", "data")), //
	
	/**
	 * Type 972 with seq and sid at keys 2 and 3.
	 */
	SchemaGet(972, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid")), //
	
	/**
	 * Same SchemaData shape as SchemaUpdate, but this constant is not in the static block's
	 * switch, so isVAforceUpdate returns false.
	 */
	SchemaInfo(872, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new ArrayField("SchemaDatas", FieldInfo.model_schemas, 4, "modelSchemas", "modelSchemas",//
					new ObjectField("SchemaData", FieldInfo.schema, 1, "modelSchema", "s",//
							new StringField(FieldInfo.model_name, 1, "name", "name"),//
							new StringField(FieldInfo.model_type, 2, "type", "type"),//
							new IntField(FieldInfo.mid, 3, "mid", "mid"),//
							new StringField(FieldInfo.attr_schema, 4, "attr", "a"), //
							new StringField(FieldInfo.value_schema, 5, "value", "v"))//
			) //
	), //
	
	/**
	 * Type 973 carrying only seq besides the PtField.
	 */
	SessionGet(973, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq")), //
	
	/**
	 * Type 873 with a sessions array whose objects pair a sid at key 1 with a uri at key 2.
	 */
	SessionInfo(873, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new ArrayField("Sessions", FieldInfo.sessions, 3, "sessions", "s",//
					new ObjectField("SessionData", FieldInfo.session_data, 1, "session_data", "session_data",//
							new IntField(FieldInfo.sid, 1, "sid", "sid"), //
							new StringField(FieldInfo.uri, 2, "uri", "uri"))) //
	), //
	
	/**
	 * Type 974 with seq, sid and mid at keys 2 to 4.
	 */
	SpotInfoGet(974, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid")), //
	
	/**
	 * Type 874 with a spots array whose objects hold six fields at keys 1 to 6.
	 */
	SpotInfo(874, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.mid, 4, "mid", "mid"), //
			new StringField(FieldInfo.model_type, 5, "type", "type"), //
			new ArrayField("Spots", FieldInfo.spots, 6, "spots", "s",//
					new ObjectField("SpotInfo", FieldInfo.spot_info, 1, "spot_info", "spot_info",//
							new IntField(FieldInfo.spid, 1, "spid", "spid"), //
							new StringField(FieldInfo.spot_mode, 2, "mode", "mode"), //
							new IntField(FieldInfo.opt_startrow, 3, "start", "start"), //
							new IntField(FieldInfo.opt_endrow, 4, "end", "end"), //
							new IntField(FieldInfo.opt_anchor, 5, "anchor", "anchor"), //
							new IntField(FieldInfo.opt_spotinit, 6, "init", "init")) //
			) //
	), //
	
	/**
	 * Same shape as Request with sid and an optional mid added, which shifts cmd to key 5 and the
	 * CarryField to key 8.
	 */
	Command(971, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.opt_mid, 4, "mid", "mid"), //
			new StringField(FieldInfo.cmd, 5, "cmd", "cmd"), //
			new StringField(FieldInfo.opt_param, 6, "param", "param"), //
			new ArrayField("VAParams", FieldInfo.opt_vaparam, 7, "vaparams", "vaparams",//
					new ObjectField("VAParam", FieldInfo.vaparam, 1, "vaparam", "vaparam",//
							new StringField(FieldInfo.vaparam_name, 1, "name", "name"), //
							new StringField(FieldInfo.vaparam_value, 2, "value", "value"))),//
			new CarryField(FieldInfo.opt_req_data, 8, "data", "data"),//
			new IntField(FieldInfo.opt_timeout, 9, "timeout", "timeout")//
	) //
	, //
	
	/**
	 * Type 979 with seq, sid and pseq at keys 2 to 4.
	 */
	CommandCancel(979, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sid, 3, "sid", "sid"), //
			new IntField(FieldInfo.pseq, 4, "pseq", "pseq")), //
	
	/**
	 * Type 871 with eleven fields at keys 2 to 12, ending in a CarryField.
	 */
	CommandStatus(871, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new IntField(FieldInfo.sorder, 3, "sorder", "sorder"), //
			new IntField(FieldInfo.sid, 4, "sid", "sid"), //
			new IntField(FieldInfo.opt_mid, 5, "mid", "mid"), //
			new IntField(FieldInfo.status, 6, "status", "status"), //
			new IntField(FieldInfo.opt_finish, 7, "finish", "finish"), //
			new StringField(FieldInfo.opt_err, 8, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 9, "msg", "msg"), //
			new StringField(FieldInfo.opt_mime, 10, "mime", "mime"), //
			new StringField(FieldInfo.opt_resp, 11, "resp", "resp"), //
			new CarryField(FieldInfo.opt_resp_data, 12, "data", "data")), //
	
	/*
	 * Batch Packet
	 */
	Batch(34, new PtField(), //
			new IntField(FieldInfo.sid, 2, "sid", "sid"), //
			new ArrayField("Packets", FieldInfo.pkts, 3, "packets", "p", new PacketField(FieldInfo.pkt, 1, "pkt", "pkt"))), //
	
	/**
	 * Type 35 with a string, an int and a BytesField at keys 2 to 4, built with the short name
	 * strings "t", "l" and "p".
	 */
	Encrypt(35, new PtField(), //
			new StringField(FieldInfo.encrypt_type, 2, "etype", "t"), //
			new IntField(FieldInfo.pkt_length, 3, "length", "l"), //
			new BytesField(FieldInfo.pkt_bytes, 4, "pkt", "p")), //
	
	/*
	 * UserRelatedData
	 */
	UserDataUpdate(15, new PtField(), //
			new StringField(FieldInfo.appid, 2, "app", "app"), //
			new StringField(FieldInfo.jduserid, 3, "jduser", "jduser"), //
			new StringField(FieldInfo.userid, 4, "user", "user"), //
			new StringField(FieldInfo.userdata_type, 5, "userdata_type", "userdata_type"), //
			new StringField(FieldInfo.lastUpdate, 6, "lastUpdate", "lastUpdate"), //
			new StringField(FieldInfo.fileType, 7, "fileType", "fileType"), //
			new StringField(FieldInfo.updatedata, 8, "updatedata", "updatedata")), //
	
	/**
	 * Type 927, within the isRef range.
	 */
	UserDataRef(927, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id")), //
	
	/**
	 * Type 16 with a long flat list of fields from key 2 to key 43; key 25 is not used.
	 */
	XsSensorUpdate(16, new PtField(), //
			new StringField(FieldInfo.sensor_type, 2, "type", "type"), //
			new IntField(FieldInfo.sensor_gidx, 3, "gidx", "gidx"), //
			new StringField(FieldInfo.sensor_id, 4, "sensor_id", "sensor_id"), //
			new StringField(FieldInfo.symbol_id, 5, "symbol_id", "symbol_id"), //
			new StringField(FieldInfo.hit_tm, 6, "time", "time"), //
			new StringField(FieldInfo.trigger_tm, 7, "triggertime", "triggertime"), //
			new StringField(FieldInfo.hit_price, 8, "price", "price"), //
			new StringField(FieldInfo.opt_hit_total, 9, "total", "total"), //
			new StringField(FieldInfo.opt_hit_vol, 10, "vol", "vol"), //
			new StringField(FieldInfo.opt_hit_ratio, 11, "ratio", "ratio"), //
			new StringField(FieldInfo.opt_hit_ratioChange, 12, "ratiochange", "ratiochange"), //
			new StringField(FieldInfo.opt_hit_preclose, 13, "preclose", "preclose"), //
			new StringField(FieldInfo.opt_hit_bid, 14, "bid", "bid"), //
			new StringField(FieldInfo.opt_hit_ask, 15, "ask", "ask"), //
			new StringField(FieldInfo.opt_hit_currentKVolume, 16, "currentkvolume", "currentkvolume"), //
			new StringField(FieldInfo.opt_hit_uplimit, 17, "uplimit", "uplimit"), //
			new StringField(FieldInfo.opt_hit_downlimit, 18, "downlimit", "downlimit"), //
			new StringField(FieldInfo.opt_hit_msg, 19, "msg", "msg"), //
			new StringField(FieldInfo.opt_hit_bsFlag, 20, "bsFlag", "bsFlag"), //
			new StringField(FieldInfo.symbol_name, 21, "symbol_name", "symbol_name"), //
			new StringField(FieldInfo.opt_price2, 22, "price2", "price2"), //
			new StringField(FieldInfo.opt_ratio2, 23, "ratio2", "ratio2"), //
			new StringField(FieldInfo.opt_sensor_name, 24, "sensor_name", "sensor_name"), //
			new StringField(FieldInfo.opt_desc, 26, "desc", "desc"), //
			new StringField(FieldInfo.opt_condid, 27, "condid", "condid"), //
			new StringField(FieldInfo.opt_condsubid, 28, "condsubid", "condsubid"), //
			new IntField(FieldInfo.opt_condtype, 29, "condtype", "condtype"), //
			new IntField(FieldInfo.opt_condstatus, 30, "condstatus", "condstatus"), //
			new StringField(FieldInfo.opt_useridlist, 31, "useridlist", "useridlist"), //
			new StringField(FieldInfo.opt_customname, 32, "customname", "customname"), //
			new StringField(FieldInfo.opt_refstrategyguid, 33, "refstrategyguid", "refstrategyguid"),//
			new StringField(FieldInfo.opt_msgid, 34, "msgid", "msgid"), //
			new IntField(FieldInfo.opt_hascontent, 35, "hascontent", "hascontent"), //
			new StringField(FieldInfo.opt_detail, 36, "detail", "detail"), //
			new StringField(FieldInfo.opt_provider, 37, "provider", "provider"), //
			new IntField(FieldInfo.opt_seqno, 38, "seqno", "seqno"), //
			new StringField(FieldInfo.opt_guid, 39, "guid", "guid"), //
			new IntField(FieldInfo.opt_msgtype, 40, "msgtype", "msgtype"), //
			new IntField(FieldInfo.opt_subtype, 41, "subtype", "subtype"), //
			new IntField(FieldInfo.opt_buysell, 42, "buysell", "buysell"), //
			new StringField(FieldInfo.opt_label, 43, "label", "label")), //
	
	/**
	 * Type 928, within the isRef range, with seq and id.
	 */
	XsSensorRef(928, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id")), //
	/**
	 * Type 929, within the isRef range, with the same two fields as XsSensorRef.
	 */
	RTMsgRef(929, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id")), //
	
	/**
	 * Type 930, within the isRef range, adding app and jduser strings at keys 4 and 5.
	 */
	XsSensorUserRef(930, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new StringField(FieldInfo.appid, 4, "app", "app"), //
			new StringField(FieldInfo.jduserid, 5, "jduser", "jduser")), //
	
	/**
	 * Type 931 is the top of the isRef range, so isRef and isCommand both return true for it.
	 */
	XsSensorTokenUpload(931, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.appid, 3, "app", "app"), //
			new StringField(FieldInfo.userid, 4, "user", "user"), //
			new StringField(FieldInfo.devID, 5, "devID", "devID"), //
			new StringField(FieldInfo.devToken, 6, "devToken", "devToken"), //
			new StringField(FieldInfo.devEnable, 7, "devEnable", "devEnable"), //
			new StringField(FieldInfo.devVer, 8, "devVer", "devVer")), //
	
	/**
	 * Type 959 is outside every isCommand range; it has eight fields at keys 2 to 9.
	 */
	GetXsSensorHist(959, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.opt_startgidx, 4, "startgidx", "startgidx"), //
			new IntField(FieldInfo.opt_endgidx, 5, "endgidx", "endgidx"), //
			new IntField(FieldInfo.opt_count, 6, "count", "count"), //
			new StringField(FieldInfo.opt_filter, 7, "filter", "filter"),//
			new StringField(FieldInfo.opt_type, 8, "type", "type"), //
			new IntField(FieldInfo.opt_msgidx, 9, "msgidx", "msgidx")),//
	
	/**
	 * Type 960 with seven fields at keys 2 to 8; its V2 form below stops at key 7 and leaves out
	 * the type field.
	 */
	GetXsSensorSymbolSummary(960, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.GetXsSensorSymbolSummary_count, 4, "count", "count"),//
			new IntField(FieldInfo.GetXsSensorSymbolSummary_opt_endgidx, 5, "endgidx", "endgidx"),//
			new StringField(FieldInfo.opt_filter, 6, "filter", "filter"),//
			new IntField(FieldInfo.GetXsSensorSymbolSummary_needlastdata, 7, "needlastdata", "needlastdata"), //
			new StringField(FieldInfo.opt_type, 8, "type", "type")), //
	
	/**
	 * Has the same fields as GetXsSensorSymbolSummary without the opt_type string at key 8.
	 */
	GetXsSensorSymbolSummaryV2(961, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.id, 3, "id", "id"), //
			new IntField(FieldInfo.GetXsSensorSymbolSummary_count, 4, "count", "count"),//
			new IntField(FieldInfo.GetXsSensorSymbolSummary_opt_endgidx, 5, "endgidx", "endgidx"),//
			new StringField(FieldInfo.opt_filter, 6, "filter", "filter"),//
			new IntField(FieldInfo.GetXsSensorSymbolSummary_needlastdata, 7, "needlastdata", "needlastdata")),//
	
	/**
	 * The filter field at key 6 is declared before Data at key 5; the constructor's sort puts Data
	 * first in getFields. The nested List at key 5 also follows more at key 6, but nested fields
	 * are left in declaration order.
	 */
	XsSensorHistUpdate(17, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new StringField(FieldInfo.opt_filter_echo, 6, "filter", "filter"), //
			new ObjectField("Data", FieldInfo.opt_sensor_d, 5, "d", "d", //
					new IntField(FieldInfo.servercount, 1, "servercount", "servercount"), //
					new IntField(FieldInfo.opt_startidx, 2, "startidx", "startidx"), //
					new IntField(FieldInfo.opt_endidx, 3, "endidx", "endidx"), //
					new IntField(FieldInfo.opt_count, 4, "count", "count"), //
					new IntField(FieldInfo.opt_more_sensor, 6, "more", "more"), //
					new ArrayField("List", FieldInfo.opt_sensor_hist_list, 5, "l", "l", //
							new ObjectField("Row", FieldInfo.sensor_hist, 1, "r", "r",//
									new StringField(FieldInfo.sensor_type, 1, "type", "type"), //
									new IntField(FieldInfo.sensor_gidx, 2, "gidx", "gidx"), //
									new StringField(FieldInfo.sensor_id, 3, "sensor_id", "sensor_id"), //
									new StringField(FieldInfo.symbol_id, 4, "symbol_id", "symbol_id"), //
									new StringField(FieldInfo.hit_tm, 5, "time", "time"), //
									new StringField(FieldInfo.trigger_tm, 6, "triggertime", "triggertime"), //
									new StringField(FieldInfo.hit_price, 7, "price", "price"), //
									new StringField(FieldInfo.opt_hit_total, 8, "total", "total"), //
									new StringField(FieldInfo.opt_hit_vol, 9, "vol", "vol"), //
									new StringField(FieldInfo.opt_hit_ratio, 10, "ratio", "ratio"), //
									new StringField(FieldInfo.opt_hit_ratioChange, 11, "ratiochange", "ratiochange"), //
									new StringField(FieldInfo.opt_hit_preclose, 12, "preclose", "preclose"), //
									new StringField(FieldInfo.opt_hit_bid, 13, "bid", "bid"), //
									new StringField(FieldInfo.opt_hit_ask, 14, "ask", "ask"), //
									new StringField(FieldInfo.opt_hit_currentKVolume, 15, "currentkvolume", "currentkvolume"), //
									new StringField(FieldInfo.opt_hit_uplimit, 16, "uplimit", "uplimit"), //
									new StringField(FieldInfo.opt_hit_downlimit, 17, "downlimit", "downlimit"), //
									new StringField(FieldInfo.opt_hit_msg, 18, "msg", "msg"), //
									new StringField(FieldInfo.opt_hit_bsFlag, 19, "bsFlag", "bsFlag"), //
									new StringField(FieldInfo.symbol_name, 20, "symbol_name", "symbol_name"), //
									new StringField(FieldInfo.opt_price2, 21, "price2", "price2"), //
									new StringField(FieldInfo.opt_ratio2, 22, "ratio2", "ratio2"), //
									new StringField(FieldInfo.opt_sensor_name, 23, "sensor_name", "sensor_name"), //
									new StringField(FieldInfo.opt_desc, 25, "desc", "desc"), //
									new StringField(FieldInfo.opt_condid, 26, "condid", "condid"), //
									new StringField(FieldInfo.opt_condsubid, 27, "condsubid", "condsubid"), //
									new IntField(FieldInfo.opt_condtype, 28, "condtype", "condtype"), //
									new IntField(FieldInfo.opt_condstatus, 29, "condstatus", "condstatus"), //
									new StringField(FieldInfo.opt_customname, 30, "customname", "customname"), //
									new StringField(FieldInfo.opt_refstrategyguid, 31, "refstrategyguid", "refstrategyguid"),//
									new StringField(FieldInfo.opt_msgid, 32, "msgid", "msgid"), //
									new IntField(FieldInfo.opt_hascontent, 33, "hascontent", "hascontent"), //
									new StringField(FieldInfo.opt_detail, 34, "detail", "detail"), //
									new IntField(FieldInfo.opt_msgtype, 35, "msgtype", "msgtype"), //
									new IntField(FieldInfo.opt_subtype, 36, "subtype", "subtype"), //
									new IntField(FieldInfo.opt_buysell, 37, "buysell", "buysell"), //
									new StringField(FieldInfo.opt_label, 41, "label", "label")//
							)))), //
	
	/**
	 * Type 18, with the filter echo declared last at key 6, after Data at key 5, so no reordering
	 * happens here.
	 */
	XsSensorSymbolSummaryUpdate(18, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new ObjectField("Data", FieldInfo.opt_sensor_d, 5, "d", "d", //
					new IntField(FieldInfo.servercount, 1, "servercount", "servercount"), //
					new IntField(FieldInfo.opt_startidx, 2, "startidx", "startidx"), //
					new IntField(FieldInfo.opt_endidx, 3, "endidx", "endidx"), //
					new IntField(FieldInfo.opt_count, 4, "count", "count"), //
					new IntField(FieldInfo.opt_more_sensor, 6, "more", "more"), //
					new ArrayField("List", FieldInfo.opt_sensor_hist_list, 5, "l", "l", //
							new ObjectField("Row", FieldInfo.sensor_hist, 1, "r", "r",//
									new StringField(FieldInfo.symbol_id, 1, "symbol_id", "symbol_id"), //
									new StringField(FieldInfo.symbol_name, 2, "symbol_name", "symbol_name"), //
									new IntField(FieldInfo.XsSensorSymbolSummaryUpdate_triggercount, 3, "triggercount", "triggercount"), //
									new StringField(FieldInfo.opt_sensor_type, 4, "type", "type"), //
									new IntField(FieldInfo.opt_sensor_gidx, 5, "gidx", "gidx"), //
									new StringField(FieldInfo.opt_sensor_id, 6, "sensor_id", "sensor_id"), //
									new StringField(FieldInfo.opt_hit_tm, 7, "time", "time"), //
									new StringField(FieldInfo.opt_trigger_tm, 8, "triggertime", "triggertime"), //
									new StringField(FieldInfo.opt_hit_price, 9, "price", "price"), //
									new StringField(FieldInfo.opt_hit_total, 10, "total", "total"), //
									new StringField(FieldInfo.opt_hit_vol, 11, "vol", "vol"), //
									new StringField(FieldInfo.opt_hit_ratio, 12, "ratio", "ratio"), //
									new StringField(FieldInfo.opt_hit_ratioChange, 13, "ratiochange", "ratiochange"), //
									new StringField(FieldInfo.opt_hit_preclose, 14, "preclose", "preclose"), //
									new StringField(FieldInfo.opt_hit_bid, 15, "bid", "bid"), //
									new StringField(FieldInfo.opt_hit_ask, 16, "ask", "ask"), //
									new StringField(FieldInfo.opt_hit_currentKVolume, 17, "currentkvolume", "currentkvolume"), //
									new StringField(FieldInfo.opt_hit_uplimit, 18, "uplimit", "uplimit"), //
									new StringField(FieldInfo.opt_hit_downlimit, 19, "downlimit", "downlimit"), //
									new StringField(FieldInfo.opt_hit_msg, 20, "msg", "msg"), //
									new StringField(FieldInfo.opt_hit_bsFlag, 21, "bsFlag", "bsFlag"), //
									new StringField(FieldInfo.opt_price2, 22, "price2", "price2"), //
									new StringField(FieldInfo.opt_ratio2, 23, "ratio2", "ratio2"), //
									new StringField(FieldInfo.opt_sensor_name, 24, "sensor_name", "sensor_name"), //
									new StringField(FieldInfo.opt_desc, 26, "desc", "desc"), //
									new StringField(FieldInfo.opt_condid, 27, "condid", "condid"), //
									new StringField(FieldInfo.opt_condsubid, 28, "condsubid", "condsubid"), //
									new IntField(FieldInfo.opt_condtype, 29, "condtype", "condtype"), //
									new IntField(FieldInfo.opt_condstatus, 30, "condstatus", "condstatus"), //
									new StringField(FieldInfo.opt_customname, 31, "customname", "customname"), //
									new StringField(FieldInfo.opt_refstrategyguid, 32, "refstrategyguid", "refstrategyguid"),//
									new StringField(FieldInfo.opt_msgid, 33, "msgid", "msgid"), //
									new StringField(FieldInfo.opt_detail, 34, "detail", "detail"), //
									new IntField(FieldInfo.opt_msgtype, 35, "msgtype", "msgtype"), //
									new IntField(FieldInfo.opt_subtype, 36, "subtype", "subtype"), //
									new IntField(FieldInfo.opt_buysell, 37, "buysell", "buysell"), //
									new StringField(FieldInfo.opt_label, 41, "label", "label")//
							))), //
			new StringField(FieldInfo.opt_filter_echo, 6, "filter", "filter")//
	), //
	
	/**
	 * The name ends in V2, so its generated class name is XsSensorSymbolSummaryUpdatePacketV2. Its
	 * row objects skip keys 21 and 24.
	 */
	XsSensorSymbolSummaryUpdateV2(20, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg"), //
			new ObjectField("Data", FieldInfo.opt_sensor_d, 5, "d", "d", //
					new IntField(FieldInfo.servercount, 1, "servercount", "servercount"), //
					new IntField(FieldInfo.opt_startidx, 2, "startidx", "startidx"), //
					new IntField(FieldInfo.opt_endidx, 3, "endidx", "endidx"), //
					new IntField(FieldInfo.opt_count, 4, "count", "count"), //
					new IntField(FieldInfo.opt_more_sensor, 6, "more", "more"), //
					new ArrayField("List", FieldInfo.opt_sensor_hist_list, 5, "l", "l", //
							new ObjectField("Row", FieldInfo.sensor_hist, 1, "r", "r",//
									new StringField(FieldInfo.sensor_id, 1, "sensor_id", "sensor_id"), //
									new IntField(FieldInfo.symbol_count, 2, "symbol_count", "symbol_count"), //
									new IntField(FieldInfo.opt_sensor_gidx, 3, "gidx", "gidx"), //
									new StringField(FieldInfo.symbol_id, 4, "symbol_id", "symbol_id"), //
									new StringField(FieldInfo.opt_hit_tm, 5, "time", "time"), //
									new StringField(FieldInfo.opt_trigger_tm, 6, "triggertime", "triggertime"), //
									new StringField(FieldInfo.opt_hit_price, 7, "price", "price"), //
									new StringField(FieldInfo.opt_hit_total, 8, "total", "total"), //
									new StringField(FieldInfo.opt_hit_vol, 9, "vol", "vol"), //
									new StringField(FieldInfo.opt_hit_ratio, 10, "ratio", "ratio"), //
									new StringField(FieldInfo.opt_hit_ratioChange, 11, "ratiochange", "ratiochange"), //
									new StringField(FieldInfo.opt_hit_preclose, 12, "preclose", "preclose"), //
									new StringField(FieldInfo.opt_hit_bid, 13, "bid", "bid"), //
									new StringField(FieldInfo.opt_hit_ask, 14, "ask", "ask"), //
									new StringField(FieldInfo.opt_hit_currentKVolume, 15, "currentkvolume", "currentkvolume"), //
									new StringField(FieldInfo.opt_hit_uplimit, 16, "uplimit", "uplimit"), //
									new StringField(FieldInfo.opt_hit_downlimit, 17, "downlimit", "downlimit"), //
									new StringField(FieldInfo.opt_hit_msg, 18, "msg", "msg"), //
									new StringField(FieldInfo.opt_hit_bsFlag, 19, "bsFlag", "bsFlag"), //
									new StringField(FieldInfo.opt_price2, 20, "price2", "price2"), //
									new StringField(FieldInfo.opt_ratio2, 22, "ratio2", "ratio2"), //
									new StringField(FieldInfo.opt_sensor_name, 23, "sensor_name", "sensor_name"), //
									new StringField(FieldInfo.opt_desc, 25, "desc", "desc"), //
									new StringField(FieldInfo.opt_msgid, 26, "msgid", "msgid"), //
									new StringField(FieldInfo.opt_detail, 27, "detail", "detail"), //
									new IntField(FieldInfo.opt_msgtype, 28, "msgtype", "msgtype"), //
									new IntField(FieldInfo.opt_subtype, 29, "subtype", "subtype"), //
									new IntField(FieldInfo.opt_buysell, 30, "buysell", "buysell"), //
									new StringField(FieldInfo.opt_label, 34, "label", "label")//
							))), //
			new StringField(FieldInfo.opt_filter_echo, 6, "filter", "filter")//
	), //
	
	/**
	 * Type 19 with only the PtField.
	 */
	XsSensorSunrise(19, new PtField()), //
	
	/**
	 * Type 1001 holding only a ret_seq besides the PtField.
	 */
	FConnect(1001, new PtField(), new IntField(FieldInfo.ret_seq, 2, "seq", "seq")), //
	
	/**
	 * Type 1002 with only the PtField.
	 */
	FDisconnect(1002, new PtField()), //
	
	/**
	 * Type 1003; lindex is a LongField, so it takes a long value where most numeric fields here
	 * are IntField.
	 */
	FReplicate(1003, new PtField(), //
			new IntField(FieldInfo.clone, 2, "clone", "clone"), //
			new IntField(FieldInfo.opt_ldate, 3, "ldate", "ldate"), //
			new LongField(FieldInfo.opt_lindex, 4, "lindex", "lindex")), //
	
	/**
	 * Type 1004 with an optional int date and a LongField sindex.
	 */
	FRStart(1004, new PtField(), //
			new IntField(FieldInfo.opt_date, 2, "date", "date"), //
			new LongField(FieldInfo.opt_sindex, 3, "sindex", "sindex")), //
	
	/**
	 * Data holds a MapField from integer keys to byte values and an array of byte elements.
	 */
	FRData(1005, new PtField(), //
			new IntField(FieldInfo.opt_date, 2, "date", "date"), //
			new LongField(FieldInfo.opt_lindex, 3, "lindex", "lindex"), //
			new ObjectField("Data", FieldInfo.opt_fdata_d, 4, "data", "d", //
					new MapField("Bdata", FieldInfo.fdata_bdata, 1, "bdata", "bdata", XType.XInteger, XType.XBytes), //
					new ArrayField("Sdata", FieldInfo.fdata_sdata, 2, "sdata", "sdata", new ElementValueField(XType.XBytes)))) //
	, //
	
	/**
	 * Type 1006 with optional err and msg at keys 2 and 3.
	 */
	FREnd(1006, new PtField(), //
			new StringField(FieldInfo.opt_err, 2, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 3, "msg", "msg")), //
	
	/**
	 * Type 1007 with only seq besides the PtField.
	 */
	FRPause(1007, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq")), //
	
	/**
	 * Type 1008, with the same single seq field as FRPause.
	 */
	FRResume(1008, new PtField(), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq")), //
	
	/**
	 * Declared with key 3 before key 2; the constructor's sort turns this into seq then lindex in
	 * getFields.
	 */
	FAlive(1009, new PtField(), //
			new LongField(FieldInfo.opt_lindex, 3, "lindex", "lindex"), //
			new IntField(FieldInfo.call_seq, 2, "seq", "seq")), //
	
	/**
	 * Type 1101 with ret_seq and optional err and msg.
	 */
	FConnectStatus(1101, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.opt_err, 3, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 4, "msg", "msg")), //
	
	/**
	 * Type 1102 with optional err and msg at keys 2 and 3.
	 */
	FDisconnectStatus(1102, new PtField(), //
			new StringField(FieldInfo.opt_err, 2, "err", "err"), //
			new StringField(FieldInfo.opt_msg, 3, "msg", "msg")), //
	
	/**
	 * Type 1103 with ret_seq and a server time string.
	 */
	FRPauseStatus(1103, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.server_time, 3, "time", "time")), //
	
	/**
	 * Type 1104, with the same fields as FRPauseStatus.
	 */
	FRResumeStatus(1104, new PtField(), //
			new IntField(FieldInfo.ret_seq, 2, "seq", "seq"), //
			new StringField(FieldInfo.server_time, 3, "time", "time")), //
	
	/**
	 * Both use the boolean constructor, so m_listFields stays null and the two maps stay empty.
	 * needCodeGen returns false, and toString prints only the name line. They are still entered in
	 * hmDefPacket under 10000 and 10001.
	 */
	CutError(10000, false), CutPnoError(10001, false), //
	/**
	 * Type 500, below every isCommand range, with a single int field at key 2.
	 */
	ExchangeInfoUpdate(500, new PtField(), new IntField(FieldInfo.exch, 2, "exch", "exch")), //
	;
	
	/**
	 * Read on every getFullClassName call, so a change made before the first getJavaClass call
	 * changes where the class is looked up; once a constant has cached its class, a later change
	 * does not affect that constant.
	 */
	static String sm_sGenPackageName = "pkts";
	public static int PT = 1;
	
	/**
	 * A SparseArray lookup that returns null for a type with no constant, such as 0;
	 * getPacketDef(901) returns Connect.
	 */
	public static PacketDef getPacketDef(int nPacketType) {
		return hmDefPacket.get(nPacketType);
	}
	
	/**
	 * Every constant with this packet type, in declaration order. Two share 961: ServiceRef, sent
	 * to the trade server, and GetXsSensorSymbolSummaryV2, sent to the quote server; the decoder
	 * tells them apart by their fields.
	 */
	public static ArrayList<PacketDef> getPacketDefs(int nPacketType) {
		// values() yields a fresh array on each call, so every call scans all constants; a type
		// with no constant gives an empty list, not null.
		ArrayList<PacketDef> list = new ArrayList<PacketDef>();
		for (PacketDef def : values()) {
			if (def.m_nPacketType == nPacketType)
				list.add(def);
		}
		return list;
	}
	
	/**
	 * Set by both constructors; it is package-private and not final, so code in this package could
	 * change it.
	 */
	int m_nPacketType;
	
	public int get_pt() {
		return m_nPacketType;
	}
	
	/**
	 * True when a top-level field reports "seq" as its JSON key, property name or data member.
	 * Nested fields are never seen, and CutError and CutPnoError, whose maps stay empty, always
	 * give false.
	 */
	public boolean hasSeqField() {
		return getField("seq") != null;
	}
	
	/**
	 * Left true by the field initializer unless the boolean constructor overrides it, which here
	 * only CutError and CutPnoError do.
	 */
	boolean m_bCodeGen = true;
	/**
	 * Starts false for every constant; only the static block at the bottom sets it, after all
	 * constants exist.
	 */
	boolean m_bVAforceUpdate = false;
	
	/**
	 * Builds a constant without fields. The map fields below are still created by their
	 * initializers, so lookups return null rather than throwing.
	 */
	PacketDef(int nPacketType, boolean bCodeGen) {
		m_nPacketType = nPacketType;
		m_bCodeGen = bCodeGen;
	}
	
	/**
	 * A linear contains check on a list makes this quadratic in the number of constants. Each
	 * repeat after a type's first use is reported, so a type used three times would be reported
	 * twice.
	 */
	public static void checkDuplicated() {
		ArrayList<Integer> listType = new ArrayList<Integer>();
		for (PacketDef pktDef : PacketDef.values()) {
			if (listType.contains(pktDef.m_nPacketType))
				DJLog.assertFalse("Packet Type duplicated: " + pktDef.m_nPacketType);
			else
				listType.add(pktDef.m_nPacketType);
		}
	}
	
	/**
	 * Top-level fields sorted by key; null for constants built with the boolean constructor.
	 */
	BaseField[] m_listFields;
	/**
	 * Top-level fields keyed by their FieldInfo; a second field with the same FieldInfo would
	 * replace the first.
	 */
	HashMap<FieldInfo, BaseField> m_hmField = new HashMap<FieldInfo, BaseField>();
	/**
	 * Top-level fields keyed by each of their three names, so one field appears up to three times.
	 */
	HashMap<String, BaseField> m_hmQryField = new HashMap<String, BaseField>();
	
	/**
	 * Enum constants are built before the static fields declared after them, so this map is still
	 * null while any constructor runs; it is filled only by the static block at the end.
	 */
	static SparseArray<PacketDef> hmDefPacket = new SparseArray<PacketDef>();
	
	/**
	 * Runs once per constant during class initialization. Only the top-level fields passed in are
	 * checked, indexed and sorted; nested fields are only given this constant as their owner.
	 */
	PacketDef(int nPacketType, BaseField... listFields) {
		m_nPacketType = nPacketType;
		
		// The three lists live only for this constructor call: two detect repeated keys, and the
		// third collects fields to sort.
		ArrayList<Integer> listKey = new ArrayList<Integer>();
		ArrayList<String> listJsonKey = new ArrayList<String>();
		ArrayList<BaseField> listField = new ArrayList<BaseField>();
		for (BaseField fld : listFields) {
			// Repeated key codes are reported through DJLog but the field is still added, indexed
			// and kept in the sorted list.
			if (listKey.contains(fld.getKeyCode()) == true) {
				DJLog.assertFalse("Error for duplicated keycode: " + fld.getKeyCode());
			} else {
				listKey.add(fld.getKeyCode());
			}
			// This check reads the JSON key from the FieldInfo returned by getDef, not from
			// getJsonKey, which the name index below uses.
			if (listJsonKey.contains(fld.getDef().m_sJsonKey) == true) {
				DJLog.assertFalse("Error for duplicated json key: " + fld.getDef().m_sJsonKey);
			} else {
				listJsonKey.add(fld.getDef().m_sJsonKey);
			}
			
			// _getAllFields on the next line returns fld itself first, so fld receives the same
			// owner a second time.
			fld.setPacketDef(this);
			// nested child fields belong to this packet as well
			BaseField[] arrFields = _getAllFields(fld);
			for (BaseField field : arrFields)
				field.setPacketDef(this);
			
			// If two top-level fields report the same name, the later put wins, and getField by
			// that name returns the later field.
			m_hmQryField.put(fld.getJsonKey(), fld);
			m_hmQryField.put(fld.getPropName(), fld);
			m_hmQryField.put(fld.getDataMember(), fld);
			
			listField.add(fld);
			m_hmField.put(fld.getDef(), fld);
		}
		
		// Sorts ascending by key code. Collections.sort is stable, so fields with equal keys,
		// already reported above, keep their declaration order.
		Collections.sort(listField, new PktDefSort());
		// The array is sized to the list, so its length equals the number of top-level fields
		// passed in.
		m_listFields = listField.toArray(new BaseField[listField.size()]);
		
	}
	
	/**
	 * Returns the field registered under FieldInfo.pt, or null if none is, as for CutError and
	 * CutPnoError.
	 */
	public BaseField getPtField() {
		return getField(FieldInfo.pt);
	}
	
	/**
	 * Only top-level fields are in this map, so a FieldInfo used only inside an object or array
	 * returns null.
	 */
	public BaseField getField(FieldInfo def) {
		return m_hmField.get(def);
	}
	
	/**
	 * Matches any of a top-level field's JSON key, property name or data member.
	 */
	public BaseField getField(String sName) {
		return m_hmQryField.get(sName);
	}
	
	/**
	 * Returns the stored array itself, not a copy, so any change made by a caller changes this
	 * constant's field list.
	 */
	public BaseField[] getFields() {
		return m_listFields;
	}
	
	/**
	 * Lets callers pass a single field or several as varargs; the work happens in
	 * _getAllFieldsByArray.
	 */
	static BaseField[] _getAllFields(BaseField... listFields) {
		return _getAllFieldsByArray(listFields);
	}
	
	/**
	 * Builds a new flat list in depth-first order, each field before its descendants. For
	 * RefStatus's esym field the result is the ArrayField then its ElementValueField.
	 */
	static BaseField[] _getAllFieldsByArray(BaseField[] listFields) {
		ArrayList<BaseField> list = new ArrayList<BaseField>();
		for (BaseField fld : listFields) {
			list.add(fld);
			// ObjectField is tested before ArrayField; any other field type is added as a leaf and
			// not descended into.
			if (fld instanceof ObjectField) {
				_addChildFields(list, ((ObjectField) fld).getFields());
			} else if (fld instanceof ArrayField) {
				_addChildFields(list, ((ArrayField) fld).getElementField());
			}
		}
		return list.toArray(new BaseField[list.size()]);
	}
	
	/**
	 * Appends to the caller's list, so every level of the tree shares one result; recursion depth
	 * follows nesting depth.
	 */
	static void _addChildFields(ArrayList<BaseField> list, BaseField... listFields) {
		for (BaseField fld : listFields) {
			list.add(fld);
			if (fld instanceof ObjectField) {
				_addChildFields(list, ((ObjectField) fld).getFields());
			} else if (fld instanceof ArrayField) {
				_addChildFields(list, ((ArrayField) fld).getElementField());
			}
		}
	}
	
	/**
	 * Builds a new array on each call. For CutError and CutPnoError getFields is null, so this has
	 * no field list to walk.
	 */
	public BaseField[] getAllFields() {
		return _getAllFields(getFields());
	}
	
	/**
	 * Orders fields by key code alone, ascending; names and types play no part.
	 */
	public static class PktDefSort implements Comparator<BaseField> {
		
		@Override
		public int compare(BaseField f1, BaseField f2) {
			// Explicit comparisons cannot overflow, which returning nKeyCode1 - nKeyCode2 could
			// for keys of opposite sign and large size.
			int nKeyCode1 = f1.getKeyCode();
			int nKeyCode2 = f2.getKeyCode();
			if (nKeyCode1 > nKeyCode2) return 1;
			else if (nKeyCode1 < nKeyCode2) return -1;
			else return 0;
		}
		
		/**
		 * Identity equality, so two separate PktDefSort instances are never equal even though they
		 * order fields the same way.
		 */
		@Override
		public boolean equals(Object obj) {
			return this == obj;
		}
	}
	
	/**
	 * Instance initializers run before the constructor body, and name() is already set by then.
	 * Connect, for example, gets "ConnectPacket"; a "V2" name keeps V2 last, as
	 * GetXsSensorSymbolSummaryV2 gets "GetXsSensorSymbolSummaryPacketV2".
	 */
	String m_sGenClassName = name().endsWith("V2") ? name().substring(0, name().length() - 2) + "PacketV2" : name() + "Packet";
	/**
	 * Cache for getJavaClass; null until a lookup succeeds.
	 */
	Class<?> m_JavaClass = null;
	
	/**
	 * The value is fixed when the constant is built, from name(); Connect gives ConnectPacket.
	 */
	public String getGenClassName() {
		return m_sGenClassName;
	}
	
	public String getGenPackageName() {
		return sm_sGenPackageName;
	}
	
	/**
	 * Joins the static package name and this constant's class name, for example
	 * pkts.ConnectPacket.
	 */
	public String getFullClassName() {
		return getGenPackageName() + "." + getGenClassName();
	}
	
	/**
	 * Lazily loads and caches the class. A failed lookup is reported through DJLog and leaves the
	 * cache null, so each later call tries Class.forName again.
	 */
	public Class<?> getJavaClass() {
		if (m_JavaClass == null) {
			try {
				m_JavaClass = Class.forName(getFullClassName());
			} catch (ClassNotFoundException e) {
				DJLog.assertException(e);
				m_JavaClass = null;
			}
		}
		return m_JavaClass;
	}
	
	/**
	 * Prints the name and type number, then each sorted top-level field's doc string with 1 passed
	 * as its argument; constants without a field list print only the first line.
	 */
	@Override
	public String toString() {
		MyString str = new MyString();
		str.println(name() + "(" + m_nPacketType + ")");
		if (m_listFields != null) {
			BaseField[] listFields = getFields();
			for (BaseField fld : listFields)
				str.println(fld.toDocString(1));
		}
		return str.toString();
		
	}
	
	/**
	 * Four ranges of type numbers. Hello at 906, GetSymInfo at 957, GetNewsContent at 958 and
	 * HelloChallenge at 807 fall outside all of them and return false, while Resume at 905 and
	 * RefStatus at 806 return true.
	 */
	public boolean isCommand() {
		if (m_nPacketType >= 901 && m_nPacketType <= 905) return true;
		if (m_nPacketType >= 921 && m_nPacketType <= 931) return true;
		if (m_nPacketType >= 951 && m_nPacketType <= 956) return true;
		if (m_nPacketType >= 801 && m_nPacketType <= 806) return true;
		return false;
	}
	
	/**
	 * The same 921 to 931 range that isCommand also accepts, so every constant for which isRef is
	 * true is also a command by isCommand.
	 */
	public boolean isRef() {
		return m_nPacketType >= 921 && m_nPacketType <= 931;
	}
	
	/**
	 * Adds RefStatus's type, 806, to the isRef range; it reads the constant's field directly
	 * rather than a fixed number.
	 */
	public boolean isAboutRef() {
		return isRef() || m_nPacketType == PacketDef.RefStatus.m_nPacketType;
	}
	
	/**
	 * False only for constants built with the boolean constructor and false passed, CutError and
	 * CutPnoError here.
	 */
	public boolean needCodeGen() {
		return m_bCodeGen;
	}
	
	/**
	 * True only for SoloUpdate, SoloSpotUpdate, GridUpdate, GridSpotUpdate and SchemaUpdate, as
	 * set in the static block below.
	 */
	public boolean isVAforceUpdate() {
		return m_bVAforceUpdate;
	}
	
	static {
		// Runs after every constant and every static field above it have been initialized, so
		// hmDefPacket exists here and each constant's fields are already built.
		PacketDef[] listPktDef = PacketDef.values();
		for (PacketDef def : listPktDef) {
			// Any constant not listed falls to default and keeps m_bVAforceUpdate false.
			switch (def) {
			case SoloUpdate:
			case SoloSpotUpdate:
			case GridUpdate:
			case GridSpotUpdate:
			case SchemaUpdate:
				def.m_bVAforceUpdate = true;
				break;
			default:
				break;
			}
			// SparseArray.put replaces any earlier entry for the same key. If two constants share
			// a packet type (961), getPacketDef returns whichever comes later in declaration order;
			// the decoder then picks between them with getPacketDefs. checkDuplicated reports such
			// a clash.
			hmDefPacket.put(def.get_pt(), def);
		}
	}
	
}
