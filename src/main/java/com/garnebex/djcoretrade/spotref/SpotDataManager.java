/*
 * Hands out ServiceRef objects keyed by sequence ids, sends SpotRequests through a PacketService,
 * and routes incoming packets back to the matching ServiceRef. Outgoing requests are wrapped as
 * SingleRequest or BatchRequest, and those with a nonzero timeout are registered with the
 * PacketTracker when their packet is built. Each incoming packet goes first to the tracker and, if
 * the tracker does not claim it, to the ServiceRef with the packet's sid; batch packets are
 * bracketed by that ref's batch calls. setPacketService must come before getSpotService or any
 * send. After finish, getSpotService returns null and sends and incoming packets are ignored.
 */
package com.garnebex.djcoretrade.spotref;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.IntKeyMap;
import com.garnebex.djcoretrade.packet.PacketService;
import com.garnebex.djcoretrade.spotlistener.SpotProvider;
import com.garnebex.djcoretrade.request.PacketTracker;
import com.garnebex.djcoretrade.request.SequenceGenerator;
import com.garnebex.djcoretrade.request.TimeoutManager;
import com.garnebex.djcoretrade.request.TimeoutTimer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.def.PacketDef;
import pkt.java.BasePacket;

import pkts.BatchPacket;

public class SpotDataManager implements SpotProvider, PacketService.PacketCallback
{
  private static final Logger logger = LoggerFactory.getLogger(SpotDataManager.class);

  /**
   * Static, so every instance draws service ids and batch ids from one shared generator.
   */
  private static final SequenceGenerator mSIDGenerator = new SequenceGenerator();

  private PacketService mPacketService;
  /**
   * Built with the type codes of the service, spot, command and request status packets and of grid
   * data.
   */
  private PacketTracker mPacketTracker = new PacketTracker(new int[] 
         {
            PacketDef.ServiceRefStatus.get_pt(), PacketDef.ServiceUnrefStatus.get_pt(),
            PacketDef.SpotRefStatus.get_pt(), PacketDef.SpotUnrefStatus.get_pt(), 
            PacketDef.CommandStatus.get_pt(), PacketDef.RequestStatus.get_pt(),
            PacketDef.GridData.get_pt(),
         });
  /**
   * Set once by finish and checked at the public entry points to turn away later work.
   */
  private boolean mFini;
  /**
   * Maps each sid to its live ServiceRef. getSpotService fills it; removeServiceRef, clear and
   * finish empty it.
   */
  private final IntKeyMap<ServiceRef> mMapServiceRef2 = new IntKeyMap<ServiceRef>();
  private TimeoutTimer mTimeoutTracker = new TimeoutTimer();
  private Date mServerTime;
  /**
   * Multiplier applied by scaleTimeout.
   */
  private final float TIMEOUT_TOLERANCE = 1.5f;
  
  public void setPacketService(PacketService packetService)
  {
    mPacketService = packetService;
    // Registers this manager so incoming packets arrive at onPacket.
    mPacketService.setPacketCallback(this);
  }
  public void finish()
  {
    // Repeated calls return here, so teardown runs once.
    if (mFini)
      return;
    mFini = true;
    mTimeoutTracker.reset();
    mMapServiceRef2.clear();
    // Later send calls stop at the mFini check before reaching this null reference.
    mPacketService = null;
  }
  
  public void clear()
  {
    // Unlike finish, clear marks each ServiceRef as unreferenced before forgetting it, and also
    // drops all tracked requests; the manager stays usable afterwards.
    mPacketTracker.clearAll();
    for (int i=0; i < mMapServiceRef2.size(); i++)
      mMapServiceRef2.valueAt(i).markUnrefInternal();
    mMapServiceRef2.clear();
  }
  
  public void pauseTimeout()
  {
    mTimeoutTracker.suspend();
  }
  public void resumeTimeout()
  {
    mTimeoutTracker.resume();
  }

  // SpotProvider
  @Override
  public ServiceRef getSpotService()
  {
    // No new refs are created after finish, so callers must handle null.
    if (mFini)
    {
      logger.error("SpotDataManager is fini");
      return null;
    }
    
    int sid = mSIDGenerator.nextId();
    // Registering under sid lets routePacket find this ref when packets with that sid arrive.
    ServiceRef serviceRef = new ServiceRef(this, sid, mPacketService.getTsid());
    mMapServiceRef2.put(sid, serviceRef);
    return serviceRef;
  }
  
  public void setServerTime(Date date)
  {
    mServerTime = date;
  }
  
  public interface SpotRequest 
  {
    /**
     * The result becomes the wrapper's isValid answer; in a batch, one true request makes the
     * whole batch report true.
     */
    boolean isEncrypt();
    /** 
     * Checks a tracked request against its response.
     */
    boolean checkResponse(BasePacket req, BasePacket resp);
    /**
     * Builds the packet to send.
     * @return null to skip this request
     */
    BasePacket buildPacket();
    /**
     * Timeout for tracking the response; 0 disables tracking.
     */
    int getTimeout();
  }
  
  /**
   * Draws from the same static generator that getSpotService uses.
   */
  public int nextSid()
  {
    return mSIDGenerator.nextId();
  }
  public void sendRequest(int sid, SpotRequest request)
  {
    if (mFini)
      return;
    mPacketService.sendRequest(new SingleRequest(request));    
  }
  public void sendRequests(int sid, ArrayList<SpotRequest> requests)
  {
    if (mFini)
      return;
    if (requests == null || requests.size() == 0)
      return;
    
    int count = requests.size();
    // A single request goes out unwrapped as a SingleRequest, and two or more go into one
    // BatchRequest tagged with sid.
    if (count == 1)
    {
      mPacketService.sendRequest(new SingleRequest(requests.get(0)));     
    }
    else
    {
      mPacketService.sendRequest(new BatchRequest(sid, requests));      
    }
  }

  public void removeServiceRef(int sid)
  {
    ServiceRef serviceRef = mMapServiceRef2.get(sid);
    // Logs the removed ref, or an empty string if none was registered under sid.
    mMapServiceRef2.remove(sid);
    if (AppDebug.isDebuggable())
      logger.debug("removeServiceRef:{}", serviceRef==null?"":serviceRef);
  }
  public TimeoutManager getTimeoutTracker()
  {
    return mTimeoutTracker;
  }

  @Override
  public void onPacket(BasePacket packet)
  {
    if (mFini)
      // ignore packets after finish
      return;
    
    // Sub-packets are dispatched in order between beginBatch and endBatch for the batch's sid, so
    // the matching ServiceRef sees them as one batch.
    if (packet instanceof BatchPacket)
    {
      BatchPacket batchPacket = (BatchPacket)packet;
      int sid = batchPacket.get_sid();
      beginBatch(sid);
      for (BasePacket subPack : batchPacket.m_packets)
        dispatchPacket(subPack);
      endBatch(sid);      
    }
    else
      dispatchPacket(packet);   
  }
  private void dispatchPacket(BasePacket packet)
  {    
    // The tracker gets the first look; a packet it reports as handled is not routed any further.
    if (mPacketTracker.onResponse(packet))
      return;// handled as a response to a tracked request
    
    routePacket(packet);
  }
  
  private void beginBatch(int sid)
  {
    ServiceRef services = getServiceRef(sid);
    // If no ServiceRef holds the batch sid, the brackets are skipped but the sub-packets are still
    // dispatched.
    if (services != null)
      services.beginProcBatch();
  }
  private void endBatch(int sid)
  {
    ServiceRef services = getServiceRef(sid);
    if (services != null)
      services.endProcBatch();
  }
  ServiceRef getServiceRef(int sid)
  {
    return mMapServiceRef2.get(sid);
  }
  
  private void routePacket(BasePacket packet)
  {
    final int sid = packet.get_sid();
    // Logged as unknown, but the lookup below still runs; a packet whose sid has no ref is then
    // dropped without more logging.
    if (sid == -1)
    {
      logger.error("onUnknown packet:{}", packet);
    }
    
    ServiceRef serviceRef = mMapServiceRef2.get(sid);
    {
      if (serviceRef != null)
      {
        // Exceptions are caught here so that one failing packet does not stop the rest of a batch
        // in onPacket.
        try
        {
          serviceRef.dispatch(packet);
        }
        catch (Exception e)
        {
          logger.error("serviceRef.procPacket exception={}", e);
        }              
      }
    }
  }
  
  public int scaleTimeout(int timeout)
  {
    // The cast truncates: 1000 becomes 1500, and 1001 becomes 1501 (from 1501.5).
    return (int)(timeout * TIMEOUT_TOLERANCE);
  }

  private class SingleRequest implements PacketService.PacketRequest, PacketTracker.PacketCallback
  {
    private final SpotRequest mRequest;

    public SingleRequest(SpotRequest request)
    {
      mRequest = request;
    }
    @Override
    public BasePacket getPacket()
    {
      // The packet is built only when the PacketService asks for it; null means nothing is sent.
      BasePacket data = mRequest.buildPacket();
      if (data == null)
        return null;
      int timeout = mRequest.getTimeout();
      if (timeout != 0)
      {
        // Tracking starts before the packet is handed back, so the tracker already holds the
        // request when the service sends it.
        mPacketTracker.track(data, timeout, this);
      }
      return data;
    }
    @Override
    public boolean onReturn(BasePacket request, BasePacket response)
    {      
      return mRequest.checkResponse(request, response);
    }
    @Override
    public boolean isValid()
    {
      // Passes on the wrapped request's isEncrypt result.
      return mRequest.isEncrypt();
    }   
  }

  private class BatchRequest implements PacketService.PacketRequest
  {
    private final int m_sid;
    private final List<SpotRequest> m_requests;
    /**
     * Set only inside getPacket, so isValid reports false until the packet has been built.
     */
    private boolean m_encrypt;
    
    public BatchRequest(int sid, List<SpotRequest> requests)
    {
      m_sid = sid;
      m_requests = requests;
    }
    @Override
    public BasePacket getPacket()
    {
      ArrayList<BasePacket> packets = new ArrayList<BasePacket>();
      for (SpotRequest spotRequest : m_requests)
      {
        // A request that builds null is left out of the batch without affecting the others.
        BasePacket data = spotRequest.buildPacket();        
        if (data == null)
          continue;
        if (spotRequest.isEncrypt())
          m_encrypt = true;
        
        int timeout = spotRequest.getTimeout();
        if (timeout != 0)
        {
          // Each tracked request gets its own RequestCallback, because BatchRequest itself is not
          // a tracker callback.
          mPacketTracker.track(data, timeout, new RequestCallback(spotRequest));
        }
        
        packets.add(data);
      }
      // If every build returned null, nothing is sent; a single survivor is sent without a
      // BatchPacket around it.
      if (packets.size() == 0)
        return null;
      if (packets.size() == 1)
        return packets.get(0);// not merge packet
      
      BatchPacket packet = new BatchPacket();
      // Carries m_sid, the sid that onPacket uses for the batch brackets when a BatchPacket
      // arrives.
      packet.set_sid(m_sid);
      for (BasePacket item : packets)
      {
        packet.m_packets.add(item);
      }
      return packet;
    }
    @Override
    public boolean isValid()
    {
      return m_encrypt;
    }    
  }
  
  /**
   * Adapts a SpotRequest to the PacketTracker callback by forwarding the tracked request and its
   * response to checkResponse.
   */
  private static class RequestCallback implements PacketTracker.PacketCallback
  {
    private SpotRequest m_request;
    public RequestCallback(SpotRequest request)
    {
      m_request = request;
    }
    @Override
    public boolean onReturn(BasePacket request, BasePacket response)
    {
      return m_request.checkResponse(request, response);
    }
  }
}
