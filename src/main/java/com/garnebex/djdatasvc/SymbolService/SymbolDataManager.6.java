package com.garnebex.djdatasvc.SymbolService;
import android.text.TextUtils;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.DataCallback;
import com.garnebex.djcore.data.broker.request.BrokerPortfolioRequest;
import com.garnebex.djcore.data.condition.IConditionManager;
import com.garnebex.djcore.data.model.DefaultSymbolGroup;
import com.garnebex.djcore.data.model.GroupInfo;
import com.garnebex.djcore.data.model.NotifyType;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolTree;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.ui.theme.ThemeMgr;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.StringUtil2;
import com.garnebex.djdatasvc.ResourceIds;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.client.model.ServiceDataModel;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.SymbolService.Component.SymbolTreeInfo;
import com.garnebex.djdatasvc.SymbolService.history.HistorySymbolManager;
import com.garnebex.djdatasvc.SymbolService.portfolio.PortfolioService;
import com.garnebex.djdatasvc.SymbolService.portfolio.SymbolListCallback;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyListData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyResultData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJAutoStrategyResultInData;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJFreqQuoteList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJGroupItems;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJItem;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJItemList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJMainGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJPortfolioList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJRecentSymbolList;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSubGroup;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJSymbolListData;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import pkts.UserDataUpdatePacket;

/**
 * Holds the symbol group trees per data category and per group code, and loads or saves recent
 * symbols, favourite quotes, auto strategies and portfolios, announcing each change on the
 * EventBus.
 */
public class SymbolDataManager implements DataManager, IConditionManager.Callback, SymbolListCallback {
	private static final Logger logger = LoggerFactory.getLogger(SymbolDataManager.class);
	private DataProvider mAppSvcHost = null;
	private ConcurrentHashMap<DataCategory, SymbolTreeInfo> mGroupTableAll = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, SymbolTree> mSymbolGroupAll = new ConcurrentHashMap<>();
	private LinkedHashMap<String, SymbolTree> mPortfolioGroups = new LinkedHashMap<>();
	private PortfolioService mPortfolioSvc = new PortfolioService(this);


	private void queryGroupType(String groupID) {
		final ServiceDataModel svc = WebServiceHelper.getDataModel();
		svc.getXqmData(groupID, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> rsp) {
				try {
					if (rsp.getStream() == null) {
						return;
					}
					final DJGroupItems groupItems;

					InputStream stream = rsp.getStream();
					if (stream == null) return;

					byte[] data = AppFileUtil.readBytes(stream);
					// An empty or missing body leaves the XML as an empty string, which still goes
					// to the parser; a parse failure is only logged.
					String xml = "";
					if (data != null && data.length > 0) {
						xml = new String(data, Charsets.UTF_8);
					}
					logger.debug("queryGroupType groupID : {}", xml);
					groupItems = DjHelper.readXmlString(DJGroupItems.class, xml);

					//^ UI thread (post it)
					MainThread.post(new Runnable() {
						@Override
						public void run() {
							// This expects the SidebarPortfolio tree to be registered before the
							// response arrives; the map returns null for a missing key.
							SymbolTreeInfo sb = mGroupTableAll.get(DataCategory.SidebarPortfolio);
							DefaultSymbolGroup rootGroup = sb.rootGroup;
							//^ Populate group items
							for (DJMainGroup mg : groupItems.mainGroups) {
								for (DJSubGroup sg : mg.subGroups) {
									DefaultSymbolGroup sag = buildSubGroup(mg.Type, sg);
									// A subgroup is added and announced only when no child with
									// the same code exists, so repeated queries never duplicate
									// sidebar entries.
									DefaultSymbolGroup found = rootGroup.findChild(sag.getCode());
									if (found == null) {
										rootGroup.setTarget(sag);
										//^ Fire event
										EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, sag.getCode()));
									}
								}
							}
						}
					});
				}
				catch (Exception ex) {
					logger.error("{}", ex);
				}
			}

			@Override
			public void onError(ServiceException ex) {
				ErrorInfo er = DjHelper.toErrorResult(ex);
				logger.error("{}", er);
			}
		});
	}

	private DefaultSymbolGroup buildGroup(DJGroup djg) {
		GroupInfo gi;
		DefaultSymbolGroup dsg;

		gi = new GroupInfo(djg.ID, djg.Name);
		dsg = new DefaultSymbolGroup(gi);
		dsg.expiredTime = djg.Expires;
		dsg.groupSearch = djg.GroupSearch;
		dsg.footerActon = djg.FooterAction;
		dsg.GID = djg.GID;
		dsg.exch = djg.Exch;

		//^ Load all items
		if (djg.mGroupItems != null) {
			for (Object item : djg.mGroupItems) {
				if (item instanceof DJItem) {
					DJItem grp = (DJItem)item;
					gi = new GroupInfo(grp.ID, grp.Name);
					// Only non-empty attributes are copied, so GroupInfo keeps its own defaults
					// for values the XML omits.
					if (grp.CID != null && !grp.CID.isEmpty()) {
						gi.setCID(grp.CID);
					}
					if (grp.Type != null && !grp.Type.isEmpty()) {
						gi.setType(grp.Type);
					}
					if (grp.GType != null && !grp.GType.isEmpty()) {
						gi.setGType(grp.GType);
					}
					if (grp.Month != null && !grp.Month.isEmpty()) {
						gi.setMonth(grp.Month);
					}
					if (!DjHelper.isNullOrEmpty(grp.SymbolEx)) {
						gi.setSymbolEx(grp.SymbolEx);
					}

					if (!DjHelper.isNullOrEmpty(grp.WarrantType))
						gi.setWarrantType(grp.WarrantType);

					if (!DjHelper.isNullOrEmpty(grp.RelCIDList))
						gi.setRelCIDList(grp.RelCIDList);

					DefaultSymbolGroup sg = new DefaultSymbolGroup(gi);
					sg.setKind(SymbolTree.NodeKind.SymbolList);
					dsg.setTarget(sg);
				}
				else if (item instanceof DJGroup) {
					// Nested groups are built recursively, so the tree mirrors the XML nesting to
					// any depth.
					DefaultSymbolGroup grp = buildGroup((DJGroup)item);
					grp.setKind(SymbolTree.NodeKind.SymbolGroup);
					dsg.setTarget(grp);
				}
			}
		}
		return dsg;
	}



	private DefaultSymbolGroup buildSubGroup(String gtype, DJSubGroup djsg) {
		GroupInfo info = new GroupInfo(djsg.ID, djsg.Name);
		DefaultSymbolGroup dsg = new DefaultSymbolGroup(info);
		dsg.expiredTime = djsg.Expires;

		if (djsg.itemLists != null) {
			for (DJItemList item : djsg.itemLists) {
				// Each list key joins the main group type, subgroup ID and item ID, e.g. type "A",
				// subgroup "B", item "C" gives "A,B,C", so the same item ID under different
				// subgroups stays distinct.
				String key = TextUtils.join(",", new String[]{gtype, djsg.ID, item.ID});
				info = new GroupInfo(key, item.Name);
				DefaultSymbolGroup grp = new DefaultSymbolGroup(info);
				grp.setKind(SymbolTree.NodeKind.SymbolList);
				dsg.setTarget(grp);
			}
		}
		return dsg;
	}



	public void loadRecentSymbols() {
		final AppConfig app = AppContextHolder.getAppBuildInfo();
		if(mAppSvcHost == null) {
			logger.error("mAppSvcHost is null");
			return;
		}
		final SystemStatus status = mAppSvcHost.getDataSource();

		//^ Query it
		HistorySymbolManager.queryHistory(app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), new HistorySymbolManager.QueryHistoryCallback() {
			@Override
			public void onQueried(DJRecentSymbolList result) {
				if (result != null) {
					// Recent symbols are stored under the fixed code "RECENTSYMBOL" with an empty
					// title.
					updateSymbolGroupItems("RECENTSYMBOL", "", result.getSymbolIDs());

					updateRecentSymbols();

					//^ Fire event
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "RECENTSYMBOL"));
					// Listeners get both a Group change and a WebAPIResponse carrying success and
					// the group code; a null result sends only the failure response.
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(true, "RECENTSYMBOL")));
				}
				else {
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(false, "RECENTSYMBOL")));
				}
			}
		});
	}



	public void saveRecentSymbols() {
		SymbolTree group = mSymbolGroupAll.get("RECENTSYMBOL");
		if (group == null) return;

		final AppConfig app = AppContextHolder.getAppBuildInfo();
		final SystemStatus status = mAppSvcHost.getDataSource();

		HistorySymbolManager.uploadHistory(app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), group, new HistorySymbolManager.UpdateHistoryCallback() {
			@Override
			public void onUpdated(boolean flag) {
				if (flag) {
					//^ Fire event
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "RECENTSYMBOL"));
				}
			}
		});
	}



	@Override
	public void deleteRecord(String symbolID) {
		List<SymbolTree> groups =  findGroupsByName("RECENTSYMBOL");
		if (groups.size() == 0) {
			return;
		}
		SymbolTree idst = groups.get(0);
		// The symbol table entry is created lazily from the first matching group's code and title,
		// so the history can be recorded before any load has filled it.
		SymbolTree group = mSymbolGroupAll.get(idst.getCode());
		//^ Not initialized ?
		if (group == null) {
			group = new DefaultSymbolGroup(new GroupInfo(idst.getCode(), idst.getTitle()));
			mSymbolGroupAll.put(idst.getCode(), group);
		}
		HistorySymbolManager.addHistory(group, symbolID);
	}



	public void loadFavoriteQuotes() {
		final AppConfig app = AppContextHolder.getAppBuildInfo();
		final SystemStatus status = mAppSvcHost.getDataSource();

		String rev = UserDataVersionManager.getInstance().getLastVersion(NotifyType.FavoriteQuoteGroup);

		final ServiceDataModel svc = WebServiceHelper.getDataModel();
		svc.getFreqUsedQuote(rev, app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> rsp) {
				try {
					//^ Update last user data revision
					String rev = WebServiceHelper.getValueIgnoreCase(rsp.getHeaders(), "X-Xqmsvc-Userdata-Rev");
					UserDataVersionManager.getInstance().setLastVersion(NotifyType.FavoriteQuoteGroup, rev);

					//^ Parse
					DJFreqQuoteList list = DJFreqQuoteList.loadFromStream(rsp.getStream());
					ArrayList<GroupInfo> arr = list.getFreqPairArray();

					// With no FREQACT group registered, the list is parsed but dropped and no
					// event is fired.
					List<SymbolTree> groups =  findGroupsByName("FREQACT");
					if (groups.size() == 0) {
						return;
					}
					// Every FREQACT group is cleared and given new nodes built from the same
					// parsed list.
					for (SymbolTree group : groups) {
						group.clear();
						for (GroupInfo info : arr) {
							DefaultSymbolGroup dsg = new DefaultSymbolGroup(info);
							dsg.setKind(SymbolTree.NodeKind.SymbolList);
							group.setTarget(dsg);
						}
					}

					//^ Fire event
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "FREQACT"));
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "FREQACT")));
				}
				catch (Exception ex) {
					logger.error("{}", ex);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "FREQACT")));
				}
			}

			@Override
			public void onError(ServiceException ex) {
				// Ignorable errors return without an event, so listeners waiting for a response
				// get neither success nor failure.
				if(StringUtil2.isIgnorableError(ex)){
					return;
				}

				ErrorInfo er = DjHelper.toErrorResult(ex);
				logger.info("{}", er);
				EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "FREQACT")));
			}
		});

	}



	public void loadAutoStrategies() {
		final AppConfig app = AppContextHolder.getAppBuildInfo();
		final SystemStatus status = mAppSvcHost.getDataSource();

		final ServiceDataModel svc = WebServiceHelper.getDataModel();
		svc.getAutoStrategyByUser(app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), new RequestCallback<String>() {
			@Override
			public void onSuccess(Response<String> rsp) {
				try {
					logger.info("queryXSAutoStrategy result=> {}",rsp.getData());
					DJAutoStrategyResultData mainData = DjHelper.readXml(DJAutoStrategyResultData.class, rsp.getStream());
					Persister ps=new Persister(new AnnotationStrategy());
					DJAutoStrategyResultInData resultInData=ps.read(DJAutoStrategyResultInData.class,mainData.contentText);
					// Only the first non-empty strategy list gets sorted
					boolean flag = false;
					for(DJAutoStrategyListData autoListData: resultInData.symbolList){
						List<SymbolTree> groups =  findGroupsByName("AUTOSTRATEGY");
						String uiText = ThemeMgr.getInstance().getUIText(ResourceIds.StringIds.string_TRA_AllAutoStrategy);
						Set<String> allSymbols = new LinkedHashSet<String>();
						//^ Add to group list
						for (int i=0; i<groups.size(); i++) {
							SymbolTree group = groups.get(i);
							group.clear();
							DefaultSymbolGroup all = new DefaultSymbolGroup(new GroupInfo("ALL_STRATEGY", uiText));
							all.setKind(SymbolTree.NodeKind.SymbolList);
							group.setTarget(all);

							if(autoListData.strategyList != null) {
								if(!flag){
									//^ Sort by name
									Collections.sort(autoListData.strategyList, new Comparator() {
										public int compare(Object o1, Object o2) {
											DJPortfolioList p1 = (DJPortfolioList)o1;
											DJPortfolioList p2 = (DJPortfolioList)o2;
											return p1.Name.compareToIgnoreCase(p2.Name);
										}
									});
									flag = true;
								}
								for (DJPortfolioList p : autoListData.strategyList) {
									GroupInfo pg = new GroupInfo(p.ID, p.Name);
									if (!DjHelper.isNullOrEmpty(p.Flag)) {
										pg.setFlag(p.Flag);
									}
									else {
										// A missing strategy flag is stored as "0", so every entry
										// carries a flag.
										pg.setFlag("0");
									}
									DefaultSymbolGroup dsg = new DefaultSymbolGroup(pg);
									dsg.setKind(SymbolTree.NodeKind.SymbolList);
									group.setTarget(dsg);

									// Symbol tables are filled only while handling the first
									// group, so each strategy is stored once however many groups
									// show it.
									if (i == 0) {  // For ALL result
										List<String> list =Arrays.asList(p.Value.split(","));
										// The LinkedHashSet removes duplicates and keeps
										// first-seen order, e.g. values "1,2" and "2,3" give
										// "1,2,3" for the ALL entry.
										allSymbols.addAll(list);
										updateSymbolGroupItems(p.ID, p.Name, list);
									}
								}
							}
						}

						//^ Update symbol table
						updateSymbolGroupItems("ALL_STRATEGY", uiText, new ArrayList<>(allSymbols));

					}
					EventBus.post(new DataEvent(DataEvent.DataEventKind.Group, "AUTOSTRATEGY"));
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "AUTOSTRATEGY")));

				}
				catch (Exception ex) {
					logger.error("{}", ex);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "AUTOSTRATEGY")));
				}
			}

			@Override
			public void onError(ServiceException ex) {
				if(StringUtil2.isIgnorableError(ex)){
					return;
				}

				ErrorInfo er = DjHelper.toErrorResult(ex);
				logger.info("{}", er);
				EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "AUTOSTRATEGY")));
			}
		});


	}



	public void loadPortfolio() {
		// With partial update on, PortfolioService handles the request; otherwise the whole list
		// is fetched with the stored revision.
		boolean fPartialLoad = AppContextHolder.getAppBuildInfo().mEnablePortfolioPartialUpdate;
		if (fPartialLoad) {
			mPortfolioSvc.queryPortfolioData();
		}
		else {
			AppConfig app = AppContextHolder.getAppBuildInfo();
			SystemStatus status = mAppSvcHost.getDataSource();

			String rev = UserDataVersionManager.getInstance().getLastVersion(NotifyType.Portfolio);

			final ServiceDataModel svc = WebServiceHelper.getDataModel();
			svc.getSymbolListRevision(rev, app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, new RequestCallback<String>() {
				@Override
				public void onSuccess(Response<String> rsp) {
					try {
						//^ Update last user data revision
						String rev = WebServiceHelper.getValueIgnoreCase(rsp.getHeaders(), "X-Xqmsvc-Userdata-Rev");
						UserDataVersionManager.getInstance().setLastVersion(NotifyType.Portfolio, rev);

						//^ Load list
						DJSymbolListData infoList = DjHelper.readXml(DJSymbolListData.class, rsp.getStream());
						loadPortfolioLists(infoList);
					}
					catch (Exception ex) {
						logger.error("{}", ex);
						EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "PORTFOLIO")));
					}
				}

				@Override
				public void onError(ServiceException ex) {
					if(StringUtil2.isIgnorableError(ex)){
						return;
					}

					ErrorInfo er = DjHelper.toErrorResult(ex);
					logger.info("{}", er);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "PORTFOLIO")));
				}
			});
		}
	}

	public void attachPortfolioGroups() {
		List<SymbolTree> groups =  findGroupsByName("PORTFOLIO");
		for (int i=0; i<groups.size(); i++) {
			SymbolTree group = groups.get(i);
			// Clearing first makes the groups match mPortfolioGroups exactly, in its insertion
			// order.
			group.clear();
			for (SymbolTree dsg : mPortfolioGroups.values()) {
				// The same node objects are attached under every PORTFOLIO group, so a change to
				// one portfolio shows in all of them.
				group.setTarget((DefaultSymbolGroup)dsg);
			}
		}
	}



	public void savePortfolio() {
		boolean fPartialUpdate = AppContextHolder.getAppBuildInfo().mEnablePortfolioPartialUpdate;
		if (fPartialUpdate) {
			mPortfolioSvc.uploadPortfolioData(null);
		}
		else {
			SymbolTree group = getDefaultRequest();
			// With nothing to send, no upload starts and the uploading flag stays unchanged.
			if (group == null)
				return;

			AppConfig app = AppContextHolder.getAppBuildInfo();
			SystemStatus status = mAppSvcHost.getDataSource();

			final ServiceDataModel svc = WebServiceHelper.getDataModel();
			String rev = UserDataVersionManager.getInstance().getLastVersion(NotifyType.Portfolio);
			String xml = buildGroupXml(group);
			// The body wraps the group XML as <Result><SymbolList Version="rev"
			// DefaultIdx="0">...</SymbolList></Result>, e.g. revision "7" gives Version="7".
			String body = String.format("%s%s%s%s%s", "<Result>", String.format("<SymbolList Version=\"%s\" DefaultIdx=\"%s\">", rev, "0"), xml, "</SymbolList>", "</Result>");

			// The uploading flag is raised before the request and cleared on both success and
			// error, so it never stays set after a reply.
			UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, true);

			svc.setSymbolList(rev, app.getAppID(), status.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc, body, new RequestCallback<String>() {
				@Override
				public void onSuccess(Response<String> rsp) {
					//^ Update last user data revision
					String rev = WebServiceHelper.getValueIgnoreCase(rsp.getHeaders(), "X-Xqmsvc-Userdata-Rev");
					// The server's new revision becomes the base for the next load or save.
					UserDataVersionManager.getInstance().setLastVersion(NotifyType.Portfolio, rev);
					UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, false);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(true), "PORTFOLIO")));
				}
				@Override
				public void onError(ServiceException ex) {
					ErrorInfo er = DjHelper.toErrorResult(ex);
					logger.info("{}", er);
					UserDataVersionManager.getInstance().setUploading(NotifyType.Portfolio, false);
					EventBus.post(new DataEvent(DataEvent.DataEventKind.WebAPIResponse, Pair2.of(new Boolean(false), "PORTFOLIO")));
				}
			});
		}
	}

	public void onDataUpdate(BrokerPortfolioRequest args, DataCallback cb, Object data) {
		// Broker portfolio imports are passed to PortfolioService along with the caller's callback
		// and data.
		if(mPortfolioSvc!=null) {
			mPortfolioSvc.requestImportBrokerPortfolio(args, cb, data);
		}
	}

	/**
	 * Lets a listener say whether it is enabled and whether it accepts a given group or user data
	 * update packet.
	 */
	public interface DataUpdateListener {

		boolean isEnabled();

		boolean accept(DefaultSymbolGroup group);

		boolean accept(UserDataUpdatePacket packet);

	}

}
