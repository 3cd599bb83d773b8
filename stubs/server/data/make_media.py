#!/usr/bin/env python3
"""Makes the stand-in API server's media files (stubs/server/data/media/), with no encoder.

Each <colour>.ts is a few seconds of one solid colour: H.264 Baseline video (every IDR picture is
made of I_PCM macroblocks, the pictures between are P pictures whose macroblocks are all skipped)
carried in an MPEG transport stream. <colour>.m3u8 is an HLS playlist of that one segment.
poster-<colour>.png are plain posters. Run from anywhere: python3 make_media.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "media")
WIDTH_MBS, HEIGHT_MBS = 4, 3          # 64 x 48 pixels
FPS, SECONDS, GOP = 10, 3, 10
# name: (Y, Cb, Cr) in the 16..240 range, and the RGB used for its poster
COLOURS = {
    "red": ((82, 90, 240), (200, 40, 40)),
    "green": ((145, 54, 34), (40, 170, 60)),
    "blue": ((41, 240, 110), (40, 60, 200)),
}


class Bits:
    def __init__(self):
        self.bits = []

    def u(self, n, v):
        self.bits += [(v >> (n - 1 - i)) & 1 for i in range(n)]

    def ue(self, v):
        v += 1
        n = v.bit_length()
        self.u(n - 1, 0)
        self.u(n, v)

    def se(self, v):
        self.ue(2 * v - 1 if v > 0 else -2 * v)

    def align_zero(self):
        while len(self.bits) % 8:
            self.bits.append(0)

    def byte(self, v):
        self.u(8, v)

    def trailing(self):
        self.bits.append(1)
        self.align_zero()

    def bytes(self):
        assert len(self.bits) % 8 == 0
        return bytes(int("".join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))


def nal(ref_idc, nal_type, rbsp):
    out = bytearray()
    zeros = 0
    for b in rbsp:  # emulation prevention
        if zeros >= 2 and b <= 3:
            out.append(3)
            zeros = 0
        out.append(b)
        zeros = zeros + 1 if b == 0 else 0
    return b"\x00\x00\x00\x01" + bytes([(ref_idc << 5) | nal_type]) + bytes(out)


def sps():
    b = Bits()
    b.u(8, 66)           # profile_idc: Baseline
    b.u(8, 0xC0)         # constraint_set0/1 flags
    b.u(8, 10)           # level_idc 1.0
    b.ue(0)              # seq_parameter_set_id
    b.ue(0)              # log2_max_frame_num_minus4
    b.ue(2)              # pic_order_cnt_type
    b.ue(1)              # max_num_ref_frames
    b.u(1, 0)            # gaps_in_frame_num_value_allowed_flag
    b.ue(WIDTH_MBS - 1)
    b.ue(HEIGHT_MBS - 1)
    b.u(1, 1)            # frame_mbs_only_flag
    b.u(1, 1)            # direct_8x8_inference_flag
    b.u(1, 0)            # frame_cropping_flag
    b.u(1, 0)            # vui_parameters_present_flag
    b.trailing()
    return nal(3, 7, b.bytes())


def pps():
    b = Bits()
    b.ue(0); b.ue(0)     # pps id, sps id
    b.u(1, 0)            # entropy_coding_mode_flag (CAVLC)
    b.u(1, 0)            # bottom_field_pic_order_in_frame_present_flag
    b.ue(0)              # num_slice_groups_minus1
    b.ue(0); b.ue(0)     # num_ref_idx_l0/l1_default_active_minus1
    b.u(1, 0); b.u(2, 0) # weighted_pred_flag, weighted_bipred_idc
    b.se(0); b.se(0); b.se(0)  # pic_init_qp/qs_minus26, chroma_qp_index_offset
    b.u(1, 1)            # deblocking_filter_control_present_flag
    b.u(1, 0)            # constrained_intra_pred_flag
    b.u(1, 0)            # redundant_pic_cnt_present_flag
    b.trailing()
    return nal(3, 8, b.bytes())


def aud(primary_pic_type):
    b = Bits()
    b.u(3, primary_pic_type)
    b.trailing()
    return nal(0, 9, b.bytes())


def idr_slice(idr_pic_id, yuv):
    b = Bits()
    b.ue(0)              # first_mb_in_slice
    b.ue(7)              # slice_type: I (all slices)
    b.ue(0)              # pic_parameter_set_id
    b.u(4, 0)            # frame_num
    b.ue(idr_pic_id)
    b.u(1, 0); b.u(1, 0) # no_output_of_prior_pics_flag, long_term_reference_flag
    b.se(0)              # slice_qp_delta
    b.ue(1)              # disable_deblocking_filter_idc
    y, cb, cr = yuv
    for _ in range(WIDTH_MBS * HEIGHT_MBS):
        b.ue(25)         # mb_type I_PCM
        b.align_zero()   # pcm_alignment_zero_bits
        for _ in range(256):
            b.byte(y)
        for _ in range(64):
            b.byte(cb)
        for _ in range(64):
            b.byte(cr)
    b.trailing()
    return nal(3, 5, b.bytes())


def p_skip_slice(frame_num):
    b = Bits()
    b.ue(0)              # first_mb_in_slice
    b.ue(5)              # slice_type: P (all slices)
    b.ue(0)              # pic_parameter_set_id
    b.u(4, frame_num)
    b.u(1, 0)            # num_ref_idx_active_override_flag
    b.u(1, 0)            # ref_pic_list_modification_flag_l0
    b.u(1, 0)            # adaptive_ref_pic_marking_mode_flag
    b.se(0)              # slice_qp_delta
    b.ue(1)              # disable_deblocking_filter_idc
    b.ue(WIDTH_MBS * HEIGHT_MBS)  # mb_skip_run: the whole picture
    b.trailing()
    return nal(2, 1, b.bytes())


def access_units(yuv):
    units = []
    for i in range(FPS * SECONDS):
        k = i % GOP
        if k == 0:
            au = aud(0) + sps() + pps() + idr_slice((i // GOP) % 2, yuv)
        else:
            au = aud(1) + p_skip_slice(k)
        units.append((k == 0, au))
    return units


def crc32_mpeg(data):
    crc = 0xFFFFFFFF
    for byte in data:
        crc ^= byte << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) if crc & 0x80000000 else crc << 1
            crc &= 0xFFFFFFFF
    return crc


PMT_PID, VIDEO_PID = 0x1000, 0x100


def psi_packet(pid, table, cc):
    section = table + struct.pack(">I", crc32_mpeg(table))
    payload = b"\x00" + section
    return bytes([0x47, 0x40 | (pid >> 8), pid & 0xFF, 0x10 | cc]) + payload + b"\xff" * (184 - len(payload))


def pat():
    body = struct.pack(">HBBB", 1, 0xC1, 0, 0) + struct.pack(">HH", 1, 0xE000 | PMT_PID)
    return bytes([0x00]) + struct.pack(">H", 0xB000 | (len(body) + 4)) + body


def pmt():
    body = struct.pack(">HBBB", 1, 0xC1, 0, 0) + struct.pack(">HH", 0xE000 | VIDEO_PID, 0xF000)
    body += bytes([0x1B]) + struct.pack(">HH", 0xE000 | VIDEO_PID, 0xF000)
    return bytes([0x02]) + struct.pack(">H", 0xB000 | (len(body) + 4)) + body


def pts_bytes(pts):
    return bytes([0x21 | ((pts >> 29) & 0x0E), (pts >> 22) & 0xFF, 0x01 | ((pts >> 14) & 0xFE),
                  (pts >> 7) & 0xFF, 0x01 | ((pts << 1) & 0xFE)])


def pcr_bytes(pcr):
    return struct.pack(">IH", (pcr >> 1) & 0xFFFFFFFF, ((pcr & 1) << 15) | 0x7E00)


def transport_stream(yuv):
    out = bytearray()
    cc = {0: 0, PMT_PID: 0, VIDEO_PID: 0}
    start = 126000
    for i, (key, au) in enumerate(access_units(yuv)):
        pts = start + i * (90000 // FPS)
        if key:
            for pid, table in ((0, pat()), (PMT_PID, pmt())):
                out += psi_packet(pid, table, cc[pid])
                cc[pid] = (cc[pid] + 1) % 16
        pes = b"\x00\x00\x01\xe0\x00\x00\x80\x80\x05" + pts_bytes(pts) + au
        first = True
        while pes:
            has_adapt = first
            content = b""
            if first:                           # PCR, and the random access flag on key frames
                content = bytes([0x50 if key else 0x10]) + pcr_bytes(pts - 9000)
            room = 184 - (1 + len(content) if has_adapt else 0)
            if len(pes) < room:                 # the last packet of a PES is stuffed to 188 bytes
                if not has_adapt:
                    has_adapt, room = True, 183
                stuff = room - len(pes)
                if stuff and not content:
                    content, stuff = b"\x00", stuff - 1
                content += b"\xff" * stuff
            field = bytes([len(content)]) + content if has_adapt else b""
            chunk, pes = pes[:184 - len(field)], pes[184 - len(field):]
            header = bytes([0x47, (0x40 if first else 0) | (VIDEO_PID >> 8), VIDEO_PID & 0xFF,
                            (0x30 if has_adapt else 0x10) | cc[VIDEO_PID]])
            cc[VIDEO_PID] = (cc[VIDEO_PID] + 1) % 16
            packet = header + field + chunk
            assert len(packet) == 188, len(packet)
            out += packet
            first = False
    return bytes(out)


def png(rgb, w=120, h=168):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, (yuv, rgb) in COLOURS.items():
        with open(os.path.join(OUT, name + ".ts"), "wb") as f:
            f.write(transport_stream(yuv))
        with open(os.path.join(OUT, name + ".m3u8"), "w") as f:
            f.write("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:%d\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:%d.0,\n%s.ts\n#EXT-X-ENDLIST\n"
                    % (SECONDS, SECONDS, name))
        with open(os.path.join(OUT, "poster-" + name + ".png"), "wb") as f:
            f.write(png(rgb))


if __name__ == "__main__":
    main()
