// Server stand-in: the live-class WebSocket (rooms keyed by classSchId), after the app's LiveClassPresenter.
package example.lessons.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.jetty.websocket.api.Callback;
import org.eclipse.jetty.websocket.api.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Live {
    private final State state;
    private final Map<Long, Room> rooms = new HashMap<>();

    Live(State state) {
        this.state = state;
    }

    private static final class Room {
        final long id;
        final Map<Long, Session> members = new LinkedHashMap<>();
        final Map<Long, Integer> awards = new HashMap<>();
        int pageIndex;
        boolean teacherOnline = true;

        Room(long id) {
            this.id = id;
        }
    }

    Session.Listener newEndpoint() {
        return new Endpoint(this);
    }

    /** One client connection; public because Jetty calls its methods through a public lookup. */
    public static final class Endpoint implements Session.Listener.AutoDemanding {
        private final Live live;
        private Session session;
        private Room room;
        private long userId;

        Endpoint(Live live) {
            this.live = live;
        }

        @Override
        public void onWebSocketOpen(Session s) {
            session = s;
        }

        @Override
        public void onWebSocketText(String text) {
            synchronized (live.state) {
                JsonObject msg;
                try {
                    msg = J.parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(session, J.o("msgTag", 101, "errorCode", 101, "msg", "bad json"));
                    return;
                }
                int tag = J.i(msg, "msgTag");
                if (tag == 101) {
                    Room joined = live.login(session, msg);
                    if (joined != null) {
                        room = joined;
                        userId = J.l(msg, "userId");
                    }
                } else if (tag == 11) {
                    send(session, J.o("msgTag", 11, "errorCode", 0, "currentTimestamp", System.currentTimeMillis() / 1000));
                } else if (room != null) {
                    live.onRoomMessage(room, userId, session, tag, msg);
                }
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            synchronized (live.state) {
                if (room != null && room.members.get(userId) == session) {
                    room.members.remove(userId);
                    live.broadcast(room, -1, live.roster(room, 5002));
                }
            }
        }
    }

    private Room login(Session session, JsonObject msg) {
        JsonObject stu = Api.studentForToken(state, J.s(msg, "accessToken"));
        long roomId = J.l(msg, "roomId");
        JsonObject cls = state.byId("class-schs", roomId);
        int error = 0;
        if (J.s(msg, "accessToken") == null || roomId == 0) error = 103;
        else if (stu == null || J.l(stu, "id") != J.l(msg, "userId")) error = 102;
        else if (cls == null) error = 104;
        else if (!J.containsLong(J.a(cls, "students"), J.l(stu, "id"))) error = 107;
        else if (Api.classStatus(state, cls) == 2) error = 109;
        if (error != 0) {
            send(session, J.o("msgTag", 101, "errorCode", error, "msg", "login refused"));
            return null;
        }
        Room room = rooms.computeIfAbsent(roomId, Room::new);
        long userId = J.l(stu, "id");
        Session old = room.members.put(userId, session);
        if (old != null && old != session) {
            send(old, J.o("msgTag", 5005, "errorCode", 0, "msg", "logged in on another device"));
            old.close();
        }
        JsonObject reply = roster(room, 101);
        J.put(reply, J.o("channelName", channelName(cls), "companionUrl", Api.companionUrl(state, J.l(cls, "courseDetailId")),
                "heartbeatInterval", 10, "clientLeaseExpirationDuration", 60, "socketConnectMaxNum", 5,
                "realRoomId", roomId, "pageIndex", room.pageIndex, "pageStep", 0, "stageIndex", 0,
                "startTime", J.l(cls, "start") / 1000, "userId", userId, "standbyTeacher", new JsonArray()));
        send(session, reply);
        broadcast(room, userId, roster(room, 5001));
        return room;
    }

    private void onRoomMessage(Room room, long userId, Session session, int tag, JsonObject msg) {
        if (tag == 102) {
            send(session, J.o("msgTag", 102, "errorCode", 0, "roomId", room.id));
            room.members.remove(userId);
            broadcast(room, -1, roster(room, 5002));
        } else if (tag == 6001) {
            award(room, J.has(msg, "dstUserId") ? J.l(msg, "dstUserId") : userId, Math.max(1, J.i(msg, "count")));
        } else if (tag == 6002) {
            send(session, roster(room, 5004));
        } else if (tag == 2008) {
            broadcast(room, userId, J.o("msgTag", 2008, "errorCode", 0, "select", J.i(msg, "select"), "userId", userId, "roomId", room.id));
        } else if (tag == 2010) {
            Api.log(state, "socket-debug", msg);
        } else if (tag >= 3000 && tag < 5000) {
            JsonObject relay = msg.deepCopy();
            relay.remove("accessToken");
            relay.addProperty("errorCode", 0);
            broadcast(room, userId, relay);
        }
    }

    /** A teacher's event sent to the room given by its classSchId or its channel name. */
    void teacherEvent(String roomOrChannel, JsonObject event) {
        synchronized (state) {
            JsonObject cls = null;
            for (JsonObject c : J.objs(state.list("class-schs"))) {
                if (String.valueOf(J.l(c, "id")).equals(roomOrChannel) || channelName(c).equals(roomOrChannel)) cls = c;
            }
            if (cls == null) throw new IllegalArgumentException("no class room " + roomOrChannel);
            Room room = rooms.computeIfAbsent(J.l(cls, "id"), Room::new);
            int tag = J.i(event, "msgTag");
            JsonObject out = event.deepCopy();
            J.put(out, J.o("errorCode", 0, "roomId", room.id, "realRoomId", room.id, "currentTimestamp", System.currentTimeMillis() / 1000));
            if (tag == 2007) {
                room.pageIndex = J.i(event, "pageIndex");
            } else if (tag == 2009) {
                cls.addProperty("status", 2);
                cls.addProperty("endedAt", System.currentTimeMillis());
            } else if (tag == 5003) {
                award(room, J.l(event, "dstUserId"), Math.max(1, J.i(event, "count")));
                return;
            } else if (tag == 5001 || tag == 5002) {
                room.teacherOnline = tag == 5001;
                J.put(out, roster(room, tag));
            } else if (tag == 5005) {
                for (Map.Entry<Long, Session> m : new ArrayList<>(room.members.entrySet())) {
                    if (!J.has(event, "userId") || m.getKey() == J.l(event, "userId")) {
                        send(m.getValue(), out);
                        room.members.remove(m.getKey());
                    }
                }
                return;
            }
            broadcast(room, -1, out);
        }
    }

    private void award(Room room, long dst, int count) {
        int total = room.awards.merge(dst, count, Integer::sum);
        JsonObject stu = state.student(dst);
        if (stu != null) stu.addProperty("awardCnt", J.i(stu, "awardCnt") + count);
        JsonObject student = null;
        for (JsonObject s : J.objs(roster(room, 0).getAsJsonArray("student"))) if (J.l(s, "userId") == dst) student = s;
        if (student != null) student.addProperty("awardCount", total);
        broadcast(room, -1, J.o("msgTag", 5003, "errorCode", 0, "student", student, "count", count,
                "roomId", room.id, "realRoomId", room.id));
    }

    private JsonObject roster(Room room, int tag) {
        JsonObject cls = state.byId("class-schs", room.id);
        List<Object> students = new ArrayList<>();
        for (long id : J.longs(J.a(cls, "students"))) {
            JsonObject s = state.student(id);
            if (s == null) continue;
            students.add(J.o("userId", id, "serverType", 0, "platform", "ANDROID", "enName", J.s(s, "enName"),
                    "cnName", J.s(s, "cnName"), "teamStatus", 0, "online", room.members.containsKey(id) ? 1 : 0,
                    "sex", J.i(s, "sex"), "stageCount", 0, "awardCount", room.awards.getOrDefault(id, 0),
                    "portrait", J.s(s, "portrait")));
        }
        JsonObject t = state.byId("teachers", J.l(cls, "teacherId"));
        JsonObject teacher = t == null ? null : J.o("userId", J.l(t, "id"), "cnName", J.s(t, "cnName"), "enName", J.s(t, "enName"),
                "platform", "PC", "online", room.teacherOnline ? 1 : 0, "portrait", J.s(t, "portrait"));
        return J.o("msgTag", tag, "errorCode", 0, "roomId", room.id, "currentTimestamp", System.currentTimeMillis() / 1000,
                "currentTime", state.dateTime(System.currentTimeMillis()), "teacher", teacher, "student", students);
    }

    static String channelName(JsonObject cls) {
        return J.has(cls, "channelName") ? J.s(cls, "channelName") : "class_" + J.l(cls, "id");
    }

    private void broadcast(Room room, long except, JsonObject msg) {
        for (Map.Entry<Long, Session> m : room.members.entrySet()) if (m.getKey() != except) send(m.getValue(), msg);
    }

    private static void send(Session session, JsonObject msg) {
        if (session != null && session.isOpen()) session.sendText(J.GSON.toJson(msg), Callback.NOOP);
    }

    void closeAll() {
        synchronized (state) {
            for (Room room : rooms.values()) for (Session s : room.members.values()) s.close();
            rooms.clear();
        }
    }
}
