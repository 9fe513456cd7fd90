/*
 * Groups optional image, video and audio metadata for a file into one object. The outer Builder
 * fills a single FileDetailParam through its setters and returns it from build. Each nested info
 * class has a static builder method that takes every field as an argument and returns a populated
 * instance directly, so callers create the info objects first and hand them to the outer Builder.
 * Any section not supplied stays null.
 */
package com.calsano.comx.upload.model;

public class FileDetailParam {

    private ImgInfo imgInfo;

    private VideoInfo videoInfo;

    private AudioInfo audioInfo;

    /**
     * Builder returned by FileDetailParam.builder(); it wraps one instance created in its
     * constructor, and each chained method writes straight into that instance and returns the
     * builder.
     */
    public static class Builder{
        /**
         * Shared by every call on this builder; build does not copy it, so calling build twice
         * returns the same object, and chaining more methods after build changes an object already
         * handed out.
         */
        private final FileDetailParam param;
        public Builder() {
            param=new FileDetailParam();
        }
        /**
         * The value is stored as given, so passing null clears an imgInfo set earlier.
         */
        public Builder imgInfo(ImgInfo imgInfo){
            param.setImgInfo(imgInfo);
            return this;
        }
        public Builder videoInfo(VideoInfo videoInfo){
            param.setVideoInfo(videoInfo);
            return this;
        }public Builder audioInfo(AudioInfo audioInfo){
            param.setAudioInfo(audioInfo);
            return this;
        }
        /**
         * Returns the wrapped instance itself; sections never set remain null.
         */
        public FileDetailParam build(){
            return param;
        }
    }

    /**
     * Returns a fresh Builder on each call, so two builders never share an instance.
     */
    public static Builder builder(){
        return new Builder();
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public ImgInfo getImgInfo() {
        return imgInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setImgInfo(ImgInfo imgInfo) {
        this.imgInfo = imgInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Image metadata: bit depth, color space and an aspect ratio kept as a string; all fields are
     * boxed and may be null.
     */
    public static class ImgInfo{

        /** 图片位深 */
        private Integer bitDepth;

        /** 图片色彩空间 */
        private Integer colorSpace;

        /** 宽高比例 */
        private String aspectRatio;

        /**
         * Despite its name this is a factory, not a builder: it writes the three arguments
         * directly into the new object's fields and returns it, e.g. builder(8, 1, "16:9") yields
         * bitDepth 8, colorSpace 1 and aspectRatio "16:9".
         */
        public static ImgInfo builder(Integer bitDepth,Integer colorSpace,String aspectRatio){
            ImgInfo img = new ImgInfo();
            img.bitDepth=bitDepth;
            img.colorSpace=colorSpace;
            img.aspectRatio=aspectRatio;
            return img;
        }

        public String getAspectRatio() {
            return aspectRatio;
        }

        public Integer getBitDepth() {
            return bitDepth;
        }

        public Integer getColorSpace() {
            return colorSpace;
        }

        public void setAspectRatio(String aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public void setBitDepth(Integer bitDepth) {
            this.bitDepth = bitDepth;
        }

        public void setColorSpace(Integer colorSpace) {
            this.colorSpace = colorSpace;
        }
    }

    /**
     * Video metadata: duration, width, height, frame rate, bit rate, color space, codec value and
     * aspect ratio string, all nullable.
     */
    public static class VideoInfo{

        /** 视频时长 */
        private Integer duration;

        /** 视频宽度 */
        private Integer width;

        /** 视频高度 */
        private Integer height;

        /** 视频帧率 */
        private Integer frameRate;

        /** 视频比特率 */
        private Integer bitRate;

        /** 视频色彩空间 */
        private Integer colorSpace;

        /** 视频编码 */
        private Integer videoCode;

        /** 视频宽高比 */
        private String aspectRatio;

        /**
         * Factory taking all eight fields positionally in the order duration, width, height,
         * frameRate, bitRate, colorSpace, videoCode, aspectRatio; the seven Integer arguments
         * share a type, so swapping two of them still compiles.
         */
        public static VideoInfo builder(Integer duration,Integer width,Integer height,Integer frameRate,Integer bitRate,Integer colorSpace,Integer videoCode,String aspectRatio){
            VideoInfo video = new VideoInfo();
            video.duration=duration;
            video.width=width;
            video.height=height;
            video.frameRate=frameRate;
            video.bitRate=bitRate;
            video.colorSpace=colorSpace;
            video.videoCode=videoCode;
            video.aspectRatio=aspectRatio;
            return video;
        }

        public String getAspectRatio() {
            return aspectRatio;
        }

        public Integer getBitRate() {
            return bitRate;
        }

        public Integer getColorSpace() {
            return colorSpace;
        }

        public Integer getDuration() {
            return duration;
        }

        public Integer getFrameRate() {
            return frameRate;
        }

        public Integer getHeight() {
            return height;
        }

        public Integer getVideoCode() {
            return videoCode;
        }

        public Integer getWidth() {
            return width;
        }

        public void setAspectRatio(String aspectRatio) {
            this.aspectRatio = aspectRatio;
        }

        public void setBitRate(Integer bitRate) {
            this.bitRate = bitRate;
        }

        public void setColorSpace(Integer colorSpace) {
            this.colorSpace = colorSpace;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public void setFrameRate(Integer frameRate) {
            this.frameRate = frameRate;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public void setVideoCode(Integer videoCode) {
            this.videoCode = videoCode;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }
    }

    /**
     * Audio metadata: duration, sample rate, bit depth, bit rate and channel mode, all boxed
     * Integers that may be null.
     */
    public static class AudioInfo{

        /** 音频时长 */
        private Integer duration;

        /** 音频采样率 */
        private Integer sampleRate;

        /** 音频位深 */
        private Integer bitDepth;

        /** 音频比特率 */
        private Integer bitRate;

        /** 声道模式 */
        private Integer channelMode;

        /**
         * Positional factory in the order duration, sampleRate, bitDepth, bitRate, channelMode;
         * since all five are Integer, the argument order is the only thing keeping them apart.
         */
        public static AudioInfo builder(Integer duration,Integer sampleRate,Integer bitDepth,Integer bitRate,Integer channelMode){
            AudioInfo audio = new AudioInfo();
            audio.duration=duration;
            audio.sampleRate=sampleRate;
            audio.bitDepth=bitDepth;
            audio.bitRate=bitRate;
            audio.channelMode=channelMode;
            return audio;
        }

        public Integer getBitDepth() {
            return bitDepth;
        }

        public Integer getBitRate() {
            return bitRate;
        }

        public Integer getChannelMode() {
            return channelMode;
        }

        public Integer getDuration() {
            return duration;
        }

        public Integer getSampleRate() {
            return sampleRate;
        }

        public void setBitDepth(Integer bitDepth) {
            this.bitDepth = bitDepth;
        }

        public void setBitRate(Integer bitRate) {
            this.bitRate = bitRate;
        }

        public void setChannelMode(Integer channelMode) {
            this.channelMode = channelMode;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public void setSampleRate(Integer sampleRate) {
            this.sampleRate = sampleRate;
        }
    }
}
